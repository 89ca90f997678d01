#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes on the class path, links all resources with Debian's aapt into
# R.java and target/resources.ap_, writes Robolectric's test_config.properties, and builds the
# empty native libraries of the LiquidFun stand-in.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/native

packages=()
res_dirs=()
for aar in $T/aar/*/*.aar; do
  d=$(dirname "$aar")
  if [ ! -f "$d/.done" ]; then
    unzip -o -q "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      # aapt v1 patches: no v3x qualifiers, old-style id items, no format on android: attrs,
      # and ids referenced before their declaration.
      rm -rf "$d"/res/*-v3?*
      find "$d/res" -name '*.xml' -exec perl -0pi -e \
        's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
         s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
         s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      # Exit code 11 only says that an excluded name was not in the jar.
      [ ! -f "$jar" ] || unzip -o -q "$jar" -d $T/classes -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>/dev/null || [ $? -eq 11 ]
    done
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_dirs+=(-S "$d/res")
    packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=it.calroro.coloridea
EOF

for lib in liquidfun liquidfun_jni; do
  gcc -shared -fPIC -o $T/native/lib$lib.so stubs/native/liquidfun.c
done
