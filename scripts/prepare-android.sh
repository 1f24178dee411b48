#!/usr/bin/env bash
# generate-sources step: unpacks the AARs that maven-dependency-plugin copied to target/aar-files,
# puts their classes into target/classes, and runs aapt over the app's and the libraries'
# resources to write R (app and libraries) and the resource table Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "../../../$aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd "$target/classes" && jar xf "../../$dir/classes.jar")
        fi
        for lib in "$dir"/libs/*.jar; do
            [ -f "$lib" ] && (cd "$target/classes" && jar xf "../../$lib")
        done
        rm -rf "$target/classes/META-INF"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
