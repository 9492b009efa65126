#!/bin/bash
# Unpacks the AAR dependencies (classes into the class output, resources for aapt), runs aapt on the
# app's manifest, res and assets, and writes Robolectric's test_config.properties. $1 = build directory.
# With $2 = jar (after compile) it makes the assets' SkyDataReportImpl.jar from the 002 classes.
set -e
T=$(cd "$(dirname "$0")" && pwd)/target; [ -n "$1" ] && T=$1
M=$(cd "$(dirname "$0")" && pwd)/001_com/src/main
if [ "$2" = jar ]; then # after compile: the data-report implementation jar that DynamicLoader copies from the assets
  v=$(sed -n 's/.*SDK_IMPLEMENTS_VERSION = \([0-9]*\);/\1/p' $M/../../../002_skydatareportimpl/src/main/java/com/zennetra/skydatareportimpl/SkyDataReportImpl.java)
  mkdir -p $T/impl-jar/META-INF
  printf 'sdkpackagename=com.zennetra.skydatasdk\nsdkbaseversion=10001\nsdkimplversion=%s\n' $v > $T/impl-jar/META-INF/versioninfo.properties
  jar cf $M/assets/SkyDataReportImpl.jar -C $T/impl-jar META-INF -C $T/classes com/zennetra/skydatareportimpl
  (cd $M && { aapt remove $T/resources.ap_ assets/SkyDataReportImpl.jar || true; } >/dev/null 2>&1; aapt add $T/resources.ap_ assets/SkyDataReportImpl.jar >/dev/null) # the assets Robolectric reads
  exit 0
fi
mkdir -p $M/assets $T/classes $T/aar-x $T/generated-sources/r $T/test-aar-classes
pkgs="com.velbeno.store:com.velbeno.clientcommon:com.velbeno.ui:org.demo.app"; resargs=""
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); d=$T/aar-x/$n; mkdir -p $d; (cd $d && jar xf $a)
  (cd $T/classes && jar xf $d/classes.jar)
  for l in $d/libs/*.jar; do [ -f "$l" ] && (cd $T/classes && jar xf $l); done
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then
    resargs="$resargs -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pkgs="$pkgs:$p"
  fi
done
for a in $T/test-aar/*.aar; do [ -f "$a" ] && (cd $T/test-aar-classes && jar xf $a classes.jar && jar xf classes.jar && rm classes.jar); done
aapt package -f -m --auto-add-overlay -M $M/AndroidManifest.xml -S $M/res -A $M/assets $resargs \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$pkgs" -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$M/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=tv.welrevio
android_merged_assets=$M/assets
EOT
