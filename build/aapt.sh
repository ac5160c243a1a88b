#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R and the
# resource APK with Debian's aapt.  Usage: build/aapt.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
out=$1 framework=$2
res=() packages=()
for kind in aar-files test-aar-files; do
    classes=$out/classes
    [ $kind = test-aar-files ] && classes=$out/test-classes
    mkdir -p "$classes"
    for f in "$out/$kind"/*.aar; do
        [ -e "$f" ] || continue
        d=$out/aars/$(basename "$f" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$j" ] && unzip -q -o "$j" -d "$classes"
        done
        if [ $kind = aar-files ] && [ -n "$(find "$d/res" -type f 2>/dev/null)" ]; then
            res+=(-S "$d/res")
            packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    done
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I "$framework" -J "$out/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$out/resources.ap_"
