#!/usr/bin/env bash
# Part of the Maven build (generate-sources): puts the AARs' classes on the class path and
# compiles the resources with Debian's aapt into R classes and target/resources.ap_.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

extract() { # aar, destination of its classes
    local dir="$target/aar/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x "META-INF/*" > /dev/null 2>&1
    done
    return 0
}

resource_args=()
packages=()
for aar in "$target"/aars/*.aar; do
    extract "$aar" "$target/classes"
    dir="$target/aar/$(basename "$aar" .aar)"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
    if [ -d "$dir/res" ]; then
        # aapt reads neither of these aapt2 forms: <id name="x"/> and a format on an android: attr
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr[^>]*name="android:/ s#[[:space:]]format="[^"]*"##' {} +
        resource_args+=(-S "$dir/res")
    fi
done
for aar in "$target"/test-aars/*.aar; do
    [ -f "$target/aars/$(basename "$aar")" ] || extract "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${resource_args[@]}" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
