#!/usr/bin/env bash
# Unzips the AARs that maven-dependency-plugin copied to target/aar-files/ (into target/aars/<name>/)
# and turns them into something a plain Maven/javac/Robolectric build can use:
#  1. every AAR's classes.jar (and libs/*.jar) is unzipped into target/classes (compile + test class path)
#  2. aapt1 compiles src/main/res + every AAR's res/ into target/resources.ap_ and writes R.java
#     for the app package and (--extra-packages) for every library package into target/generated-sources/r
#  3. target/test-classes/com/android/tools/test_config.properties tells Robolectric where the
#     resource apk, manifest and assets are.
# Usage: android-res.sh <project basedir> <project build dir>
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$(mkdir -p "$2" && cd "$2" && pwd)
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
ASSETS=$BASE/src/main/assets; [ -d "$ASSETS" ] || ASSETS=$T/empty-assets
GEN=$T/generated-sources/r
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools" "$ASSETS"

APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
res_args=(); pkgs=()
for a in "$T"/aar-files/*.aar; do
  d=$T/aars/$(basename "$a" .aar)
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
    # aapt2-only syntax that aapt1 rejects, rewritten in our unpacked copy:
    #  <id name="x"/>                       -> <item type="id" name="x"/>   (lifecycle 2.3, savedstate 1.1)
    #  <attr format="..." name="android:x"/> -> <attr name="android:x"/>     (constraintlayout 2.0)
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"( */>|></id>)#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      #  forward references "@id/x" in layouts (material 1.4 time picker) -> "@+id/x"
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes" ; fi
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" ; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # an R class is needed only for libraries whose R.txt lists resources
  if [ -f "$d/AndroidManifest.xml" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ]; then pkgs+=("$pkg"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# app res first: for aapt1 the first -S wins; library res are added as overlays
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -S "$BASE/src/main/res" "${res_args[@]}" -A "$ASSETS" \
  -I "$FW" -J "$GEN" --extra-packages "$extra" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-res: $(ls -d "$T"/aars/*/ | wc -l) AARs, R for $APP_PKG + ${#pkgs[@]} library packages"
