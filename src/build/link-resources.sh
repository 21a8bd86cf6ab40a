#!/usr/bin/env bash
# Unzips the AARs that Maven copied out, puts their classes on the class path (those that only the
# tests use on the test class path) and links every res/ folder (the app's first, so it wins) with
# Debian's aapt into R.java and a resource apk.
# Arguments: the AAR folder, framework-res.apk, the folder for R.java, the build folder.
set -euo pipefail
aars=$1; framework=$2; rdir=$3; build=$4
res=(-S src/main/res)
packages=()
for scope in main test; do
  classes=$build/classes
  [ "$scope" = test ] && classes=$build/test-classes
  mkdir -p "$classes"
  for aar in "$aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$scope" = test ] && [ -e "$aars/main/$(basename "$aar")" ] && continue
    dir=$aars/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$scope" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
      res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
mkdir -p "$rdir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
  --extra-packages "$extra" -J "$rdir" -F "$build/resources.ap_"
