#!/bin/bash
# Run by Maven (generate-sources) with the antrun plugin's class path as $1. Maven puts no AAR on a
# class path, so this unpacks each AAR that copy-dependencies left in target/aar, rewrites
# OneSignal's android.support references to AndroidX (Gradle's Jetifier), puts the classes into
# target/classes, makes R for the app and each library with Debian's aapt, builds the resource APK
# and tells Robolectric where the manifest and that APK are.
set -e
t=target
for a in $t/aar/*.aar; do
    d=${a%.aar}
    [ -d "$d" ] && continue
    case $a in
        *OneSignal*) java -cp "$1" tools/Jetify.java "$a" "$d.jetified"; a=$d.jetified ;;
    esac
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*'
    done
done
res=()
for d in $t/aar/*/res; do res+=(-S "$d"); done
# androidx.cardview keeps its own R (src/main/java/androidx/cardview/R.java)
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar/*/AndroidManifest.xml | grep -vx androidx.cardview | sort -u | paste -sd:)
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.zalretec.swxeep\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
