#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in
# target/aar, puts their classes on the class path, runs Debian's aapt over the app's and the
# libraries' resources (R sources and one resource apk), and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/../.."
root=$(pwd)
target="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk

# Debian's aapt, and the framework resources that the app's resources are linked against.
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
    sudo=$([ "$(id -u)" = 0 ] || echo sudo)
    $sudo apt-get update -qq && $sudo apt-get install -y -qq aapt android-framework-res
fi

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=() assets=() packages=()
for aar in "$target"/aar/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
    # androidx.test's classes are Robolectric's own and belong on the test class path only.
    case "$(basename "$aar")" in
        androidx.test.*) out="$target/test-classes" ;;
        *) out="$target/classes" ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$out" && jar xf "$jar" && rm -rf META-INF/MANIFEST.MF)
    done
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
    if [ -d "$dir/res" ]; then
        packages+=("$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -E 's/.*package="([^"]+)".*/\1/')")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets "${assets[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=in.midatix.midatix
EOF
