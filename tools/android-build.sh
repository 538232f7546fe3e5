#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run in generate-sources (main) and
# generate-test-resources (test):
#   main: unpack the AARs' classes into target/classes, compile src/main/res with the AARs'
#         resources through Debian's aapt into target/resources.ap_, and write the R classes of
#         the AARs' packages (the app's own R is src/main/java/com/selritix/R.java).
#   test: unpack the test AARs' classes into target/test-classes and point Robolectric at the
#         manifest and the resource table.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack_classes() { # $1 = folder of AARs, $2 = classes output
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        # The test folder holds every AAR; the main ones are unpacked already.
        [ "$1" != "$target/aars-test" ] || [ ! -f "$target/aars/$(basename "$aar")" ] || continue
        local dir=$target/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}

if [ "${1:-main}" = test ]; then
    unpack_classes "$target/aars-test" "$target/test-classes"
    mkdir -p "$target/test-classes/com/android/tools"
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.selritix
PROPS
    exit 0
fi

unpack_classes "$target/aars" "$target/classes"

# Resources of the libraries that have any. The view libraries kept only for the classes of the
# first commit's view binding (material, appcompat, constraintlayout) are not inflated anywhere.
res_args=()
packages=()
for dir in "$target"/aar/*/; do
    name=$(basename "$dir")
    case "$name" in *material-1.*|*appcompat-*|*constraintlayout-*) continue ;; esac
    [ -s "$dir/R.txt" ] && [ -d "$dir/res" ] || continue
    # aapt 1 does not know <id name=".."/> nor android:lStar.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
rm -f "$gen/com/selritix/R.java"
