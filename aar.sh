#!/bin/bash
# Puts the classes of every unpacked AAR on the class path (target/classes) and links the
# resources of the app and of every AAR with aapt, for Robolectric's binary resources.
set -e
T=${1:-target}
# Nothing to do when the linked resources are newer than the manifest, res/ and the pom.
if [ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml -newer $T/resources.ap_ | head -1)" ]; then exit 0; fi
mkdir -p $T/classes $T/generated-sources/r $T/res-out
pk=()
dirs=()
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
done
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
    # aapt 1 knows no <id name=".."/> shorthand
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # attributes newer than the framework that aapt links against (API 29)
    find "$d/res" -name '*.xml' -exec sed -i '/<attr[^>]*name="android:lStar"/d; s# android:lStar="[^"]*"##g' {} +
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    dirs+=(-S "$d/res"); pk+=("$p")
  fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -m -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_ --no-version-vectors
# The app's R.java is checked in with fixed ids (pinned in res/values/public.xml): drop aapt's.
rm -f $T/generated-sources/r/com/elrito/yachtquest/R.java
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.elrito.yachtquest
P
