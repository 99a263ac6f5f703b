#!/bin/bash
# Run by Maven at initialize: puts each AAR's classes in target/classes (test-only ones in test-classes),
# makes R with Debian's aapt and writes the config through which Robolectric finds the app's resources.
set -e
t=$PWD/target
rm -rf $t/classes $t/aar $t/generated-sources/r
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=() packages=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar)
  mkdir -p $d && unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes; done
  [ -n "$(ls -A $d/res 2>/dev/null)" ] && res+=(-S $d/res)
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
for a in $t/test-aars/*.aar; do
  if [ ! -f $t/aars/$(basename $a) ]; then
    unzip -qo $a classes.jar -d $t/aar/test && unzip -qo $t/aar/test/classes.jar -d $t/test-classes
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${packages[*]}") \
  -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.fennovo.radio\n' \
  $PWD/src/main/AndroidManifest.xml $t/resources.ap_ > $t/test-classes/com/android/tools/test_config.properties
