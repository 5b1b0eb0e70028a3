#!/usr/bin/env bash
# Called by Maven (pom.xml) before compiling: Maven puts no AAR on a class path and links no
# Android resources, so this lays out the AARs' classes for javac and Robolectric, fetches the
# two npm packages the app ships (jquery as raw/jquery, pdfjs-dist under assets/pdfjs), links the
# app's and the libraries' resources with Debian's aapt and writes Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
JQUERY=3.7.1
PDFJS=3.11.174

rm -rf "$T/aar" "$T/app-res" "$T/assets" "$T/gen-r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/npm" "$T/gen-r"

unpack() { # aar, folder for its classes
  local dir="$T/aar/$(basename "$1" .aar)"
  unzip -q -o "$1" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"; done
  return 0
}
for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# What aapt 1 rejects in these libraries' resources, mended in the unpacked copies.
for dir in "$T"/aar/*/res; do
  find "$dir" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
    -e 's#@id/#@+id/#g'
  find "$dir" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e \
    's#(<declare-styleable.*?</declare-styleable>)#my $s = $1; $s =~ s{(<attr [^>]*)}{my $a = $1; $a =~ s/ format="[^"]*"// if $a =~ /name="android:/; $a}ge; $s#gse'
done

fetch() { # npm package, version
  [ -d "$T/npm/$1" ] && return 0
  (cd "$T/npm" && npm pack --silent "$1@$2" >/dev/null)
  mkdir -p "$T/npm/$1"
  tar -xzf "$T/npm/$1-$2.tgz" -C "$T/npm/$1"
}
fetch jquery "$JQUERY"
fetch pdfjs-dist "$PDFJS"

cp -r src/main/res "$T/app-res"
mkdir -p "$T/app-res/raw"
cp "$T/npm/jquery/package/dist/jquery.min.js" "$T/app-res/raw/jquery.js"
cp -r src/main/assets "$T/assets"
mkdir -p "$T/assets/pdfjs/build"
cp "$T/npm/pdfjs-dist/package/build/pdf.min.js" "$T/npm/pdfjs-dist/package/build/pdf.worker.min.js" "$T/assets/pdfjs/build/"

args=(-S "$T/app-res")
packages=()
for dir in "$T"/aar/*; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A "$T/assets" -I "$FRAMEWORK" \
  "${args[@]}" --extra-packages "$extra" -J "$T/gen-r" -F "$T/resources.ap_"
# The app's own R.java is the one in src/main/java, whose ids res/values/public.xml pins.
rm "$T/gen-r/com/priletia/vmspreschool/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.priletia.vmspreschool
EOF
