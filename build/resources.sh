#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes into target/classes, so they are on the compile and
# test class paths) and packages the app's resources with Debian's aapt, generating the R classes.
# Arguments: the build directory, the generated-sources directory for R.
set -euo pipefail
target=$1
gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/aar" "$gen"
res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
    done
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -f "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A "$base/src/main/assets" \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
