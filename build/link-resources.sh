#!/bin/bash
# Run by Maven (generate-sources) from the project root. Unpacks the AARs copied to target/aar: their
# classes.jar and libs/*.jar into target/classes; links the app's and the libraries' resources with
# Debian's aapt into R sources (app + every library package) and target/resources.ap_ (with the
# app's assets, which Robolectric reads from there); writes
# Robolectric's test_config.properties into target/test-classes.
set -euo pipefail
trap 'echo "build/link-resources.sh failed at line $LINENO" >&2' ERR
T=$PWD/target
U=$T/aar-unpacked
AP=$T/resources.ap_
APP=com.SolriTor.Music.FreeAll.MusicCountry
mkdir -p "$T/classes" "$T/test-classes/com/android/tools"

if [ ! "$U/.done" -nt pom.xml ] || [ ! -f "$T/classes/androidx/core/app/ActivityCompat.class" ]; then
    rm -rf "$U"
    for a in "$T"/aar/*.aar; do
        d=$U/$(basename "$a" .aar)
        mkdir -p "$d"
        unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi
        done
        # aapt v1 does not know the short form <id name="x"/>.
        if [ -d "$d/res" ]; then
            grep -rl '<id name=' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' || true
        fi
    done
    touch "$U/.done"
fi

RES=()
PKGS=()
for d in "$U"/*/; do
    PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    # support-compat's and exifinterface's resources clash with androidx.core's: classes only.
    case $(basename "$d") in support-compat-*|exifinterface-*) continue ;; esac
    if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP" | paste -sd:)

if [ ! -f "$AP" ] || [ -n "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$U/.done" -newer "$AP" | head -1)" ]; then
    rm -rf "$T/generated-sources/r"
    mkdir -p "$T/generated-sources/r"
    aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
        -A src/main/assets -S src/main/res "${RES[@]}" -I /usr/share/android-framework-res/framework-res.apk \
        -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$AP.tmp"
    mv "$AP.tmp" "$AP"
fi

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$AP
android_custom_package=$APP
EOF
