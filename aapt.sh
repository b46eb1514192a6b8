#!/bin/bash
# Resource step of the build (run by exec-maven-plugin): unzips the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes into target/classes, runs aapt once over src/main/res and every AAR's res/ with
# every package that uses R named in --extra-packages, writes ButterKnife's R2 and Robolectric's test config.
set -e
A=target/aar
OWN=com.lanrera.zxbook:com.mirenor.client:com.lanrera.android.ad.base:com.lanrera.android.hybrid:com.lanrera.android.ad.fish:com.lanrera.android.update:com.anythink.core.api
mkdir -p target/generated-sources/r target/test-classes/com/android/tools target/classes
RES=""; PKGS=""
for f in $A/*.aar; do d=${f%.aar}; rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../$(basename $f)); done
for d in $A/*/; do
  [ -f $d/classes.jar ] || continue
  unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && RES="$RES -S $d/res"
  [ -s $d/R.txt ] && PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES $([ -d src/main/assets ] && echo -A src/main/assets) \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$OWN$PKGS" -J target/generated-sources/r -F target/resources.ap_
R=target/generated-sources/r/com/lanrera/zxbook
sed 's/\bclass R\b/class R2/' $R/R.java > $R/R2.java
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.alvonix.weather\n' "$PWD/target/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
