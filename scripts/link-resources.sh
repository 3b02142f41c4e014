#!/usr/bin/env bash
# Called by Maven (pom.xml) at generate-sources: unpacks each AAR that it copied to TARGET/aars,
# puts their classes on the class path (TARGET/classes), and links the app's and the libraries'
# resources with aapt into R for every package and the .ap_ that Robolectric loads.
# Usage: link-resources.sh TARGET FRAMEWORK_RES_APK
set -euo pipefail
target=$1 framework=$2
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res=() packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    if [ -d "$dir/res" ]; then
        # aapt v1 reads none of these newer forms of the library resources.
        find "$dir/res" -name '*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)" *\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
            -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res[@]}" \
    -J "$target/generated-sources/r" -F "$target/appcontrole.ap_"
