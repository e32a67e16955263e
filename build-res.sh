#!/usr/bin/env bash
# Run by Maven before compiling: unpacks each AAR that maven-dependency-plugin copied to
# target/aar, puts its classes in target/classes, and has Debian's aapt package the app's res with
# the libraries' res into target/resources.ap_ (Robolectric's resource APK) and write the
# libraries' R classes. The committed R classes stay the ones compiled.
set -euo pipefail
cd "$(dirname "$0")"
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $framework ]; then
  apt-get update && apt-get install -y aapt android-framework-res
fi
t=target
mkdir -p $t/classes $t/generated-sources/r
res=() packages=""
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir "$d" && (cd "$d" && jar xf "../$(basename "$aar")")
    # Two edits Debian's aapt needs to read the newer libraries' values.
    find "$d" -name '*.xml' -path '*/res/values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' \
      -e 's#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' {} +
    for jar in $(find "$d" -name '*.jar'); do
      (cd $t/classes && jar xf "../../$jar" && rm -rf META-INF)
    done
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $framework \
  -J $t/generated-sources/r -F $t/resources.ap_
rm -rf $t/generated-sources/r/com/renrilin $t/generated-sources/r/androidx/cardview \
  $t/generated-sources/r/androidx/recyclerview
