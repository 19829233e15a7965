#!/bin/bash
# Run by Maven (exec, generate-sources, in the project dir) after dependency:build-classpath has written
# target/aar.path: the paths of all AARs of the build, transitive and test-scoped ones included.
#  1. unpacks each AAR into target/aar/<name>/ and its classes.jar + libs/*.jar into target/classes, which is on
#     javac's and surefire's class paths (again only when the set of AARs changes)
#  2. aapt: app res first, then each AAR's res as overlays (the first -S wins) -> R.java for the app and for each
#     AAR's package in target/generated-sources/r, and target/resources.ap_ (compiled manifest, resources, assets);
#     --max-res-version 29 skips values-v30+ etc., which may use attributes that API 29's framework lacks
#  3. tells Robolectric where that apk is: target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk     # API 29; aapt can't read android-all
CFG=$T/test-classes/com/android/tools/test_config.properties
if [ -f $CFG ] && [ -f $T/resources.ap_ ] && [ -f $T/classes/.aar.path ] && [ -d $T/generated-sources/r ] && [ -z "$(find src/main/res \
   src/main/assets src/main/AndroidManifest.xml $T/aar.path "$0" -newer $T/resources.ap_ 2>/dev/null | head -1)" ]; then
  exit 0                                                          # nothing changed since the last aapt run
fi
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f $FW ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
IFS=: read -ra AARS <<< "$(< $T/aar.path)"
if ! cmp -s $T/aar.path $T/classes/.aar.path; then
  rm -rf $T/aar $T/classes; mkdir -p $T/aar $T/classes
  for a in "${AARS[@]}"; do
    d=$T/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
    [ ! -d "$d"/res ] || find "$d"/res -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $T/classes; done
  done
  cp $T/aar.path $T/classes/.aar.path
fi
RES=(-S src/main/res); PKGS=(); rm -rf $T/assets $T/generated-sources/r; mkdir -p $T/assets $T/generated-sources/r
[ ! -d src/main/assets ] || cp -r src/main/assets/. $T/assets/
for a in "${AARS[@]}"; do
  d=$T/aar/$(basename "$a" .aar)
  [ ! -d "$d"/res ] || RES+=(-S "$d"/res)
  [ ! -d "$d"/assets ] || cp -rn "$d"/assets/. $T/assets/
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay --max-res-version 29 -M src/main/AndroidManifest.xml "${RES[@]}" -A $T/assets -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)"
mkdir -p $(dirname $CFG) && echo "android_resource_apk=$PWD/$T/resources.ap_" > $CFG
