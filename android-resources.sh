#!/usr/bin/env bash
# Runs in Maven's generate-sources phase: unpacks the AAR libraries, puts their classes on the
# compile path (target/classes), and has Debian's aapt (v1) build R for the app and for every
# library package, plus the resource table (target/resources.ap_) that Robolectric loads.
set -euo pipefail
target=${1:-target}
top=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars="$target/aars"
gen="$target/generated-sources/r"
rm -rf "$aars" "$gen"
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=(-S "$top/src/main/res")
packages=()
ids="$aars/_ids/values"
mkdir -p "$ids"
declare -A seen_ids=()

IFS=: read -r -a list < "$target/aar-classpath.txt" || true
for aar in "${list[@]}"; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$aars/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes" > /dev/null 2>&1 || [ $? = 11 ]; fi
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -s "$dir/R.txt" ] && [ -n "$pkg" ]; then
        packages+=("$pkg")
        while read -r _ type idname _; do
            if [ "$type" = id ]; then seen_ids[$idname]=1; fi
        done < "$dir/R.txt"
    fi
    if [ -d "$dir/res" ]; then
        # aapt v1 reads neither <id name="x"/> nor a format on a re-declared android: attr.
        find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g'
        res_args+=(-S "$dir/res")
    fi
done

# Every id the libraries name, declared up front: their layouts use @id before @+id.
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    for idname in "${!seen_ids[@]}"; do echo "  <item type=\"id\" name=\"$idname\"/>"; done
    echo '</resources>'
} > "$ids/ids.xml"
res_args+=(-S "$aars/_ids")

extra=$(IFS=:; echo "${packages[*]}")
asset_args=()
[ -d "$top/src/main/assets" ] && asset_args=(-A "$top/src/main/assets")

aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" \
    -I "$framework" \
    "${res_args[@]}" "${asset_args[@]}" \
    --extra-packages "$extra" \
    -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=nz.co.fenriria.agrecord
EOF
