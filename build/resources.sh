#!/bin/bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class paths and
# runs aapt over the app's res/ and theirs, which writes R.java for the app and every library
# package that has resources, and target/resources.ap_ for Robolectric.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar"

unpack() { # $1: aars folder, $2: classes folder
    for aar in $(ls "$1"/*.aar 2>/dev/null | sort); do
        dir="$T/aar/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && jar xf "$(realpath -m "../../../$aar")")
        fi
        for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$j" ] && (cd "$2" && jar xf "$(realpath "../../$j")")
        done
        echo "$dir"
    done
}

MAIN=$(unpack "$T/aars/main" "$T/classes")
unpack "$T/aars/test" "$T/test-classes" > /dev/null

args=(-S src/main/res)
pkgs=()
assets=()
for dir in $MAIN; do
    has_res=no
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        args+=(-S "$dir/res"); has_res=yes
    fi
    [ -s "$dir/R.txt" ] && has_res=yes
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    if [ $has_res = yes ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
[ -d src/main/assets ] && assets=(-A src/main/assets "${assets[@]}")

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${args[@]}" "${assets[@]}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
