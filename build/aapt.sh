#!/usr/bin/env bash
# Called by pom.xml in generate-sources: packages src/main/res with Debian's aapt, with the res/ of every
# AAR that maven-dependency-plugin copied, and puts each AAR's classes.jar on the class path.
# Args: the build directory, Debian's framework-res.apk.
set -euo pipefail
out=$1
framework=$2
top=$(cd "$(dirname "$0")/.." && pwd)
gen=$out/generated-sources/r
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$gen"

res_args=()
pkgs=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$out/aars/$name
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  # androidx.test:monitor is for the tests only.
  dest=$out/classes
  [ "$name" = monitor ] && dest=$out/test-classes
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ]; then
    # aapt 10 reads no <id name="x"/> tag.
    grep -rl '<id name=' "$d/res" --include='*.xml' | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
    res_args+=(-S "$d/res")
  fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  -J "$gen" \
  -F "$out/resources.ap_" \
  --extra-packages "$extra"

# src/main/java/com/zalnevik/aar/R.java is the app's R; the generated copy is left out.
rm -f "$gen/com/zalnevik/aar/R.java"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.zalnevik.aar
PROPS
