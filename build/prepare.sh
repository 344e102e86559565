#!/bin/bash
# Does what Maven cannot for an Android app: unpacks the AARs that the pom copied to target/aars,
# moves the two built on the old support library to AndroidX names (Jetify.java), puts their
# classes on the class path, runs aapt for every R and the resource table, and tells Robolectric
# where the resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=()
PKGS=()
ASM=$(ls $T/asm/*.jar | tr '\n' ':')
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar)
  d=$T/aar/$n
  unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then
    case $n in
      core-0.9.6.0|library-1.4.2)
        java -cp "$ASM" build/Jetify.java "$d/classes.jar" "$d/jetified.jar"
        mv "$d/jetified.jar" "$d/classes.jar" ;;
    esac
    # androidx.test:monitor comes with Robolectric: tests only.
    case $n in
      monitor-*) dest=$T/test-classes ;;
      *) dest=$T/classes ;;
    esac
    unzip -q -o "$d/classes.jar" -d "$dest"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.cardview's R is a source file of the app.
    if [ "$pkg" != androidx.cardview ]; then PKGS+=("$pkg"); fi
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=app.lanroria.merchant
EOF
