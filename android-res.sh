#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their
# classes into target/classes, and runs aapt over app + AAR resources.
set -e
T=target; G=$T/generated-sources/r
rm -rf $T/aar/x $G; mkdir -p $G $T/classes $T/test-classes/com/android/tools
RES="-S src/main/res"; PKGS="com.ralrofen.sociality.blog:com.ralrofen.sociality.lib"
for aar in $T/aar/*.aar; do
  d=$T/aar/x/$(basename $aar .aar); mkdir -p $d; unzip -qo $aar -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $T/classes; fi; done
  if [ -d $d/res ]; then RES="$RES -S $d/res"; fi
  if [ -s $d/R.txt ]; then PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
PKGS=$(echo $PKGS | tr : '\n' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  $RES -A src/main/assets -J $G --extra-packages $PKGS -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.ralrofen.mpwh\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
