#!/usr/bin/env bash
# exec-maven-plugin, generate-sources. Args: basedir, target dir, app package, `dependency:list -DincludeTypes=aar` output,
# then the other R packages the code names (they get the app's R too).
# 1) unpack each AAR; its classes.jar + libs/*.jar go into target/classes (target/test-classes for test scope)
# 2) Debian aapt: app res + every AAR's res -> R.java (app + each library package) and target/resources.ap_
# 3) kotlinx.android.synthetic.* accessors from the app's layouts  4) Robolectric's test_config.properties
set -euo pipefail
base=$1 out=$2 pkg=$3 list=$4 aars=$2/aars gen=$2/generated-sources/r
shift 4
sig=$(grep ':aar:' "$list" | sort | md5sum | cut -d' ' -f1)
if [[ "$(cat "$aars/.sig" 2>/dev/null)" != "$sig" ]]; then   # (re)unpack only when the AAR set changed
  rm -rf "$aars" "$out/classes" "$out/test-classes"
  mkdir -p "$aars" "$out/classes" "$out/test-classes"
  while read -r line; do                                    # g:a:aar[:classifier]:v:scope:/path/x.aar
    file=${line##*:} rest=${line%:*}; scope=${rest##*:} ga=${line%%:aar:*}
    d=$aars/${ga/:/-}
    unzip -qo "$file" -d "$d"
    dest=$out/classes; [[ $scope == test ]] && dest=$out/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [[ -f $j ]] && unzip -qo "$j" -d "$dest"; done
    echo "$d" >> "$aars/.order"
  done < <(sed -n 's/^ *\([^ ]*:aar:[^ ]*\).*/\1/p' "$list")
  # aapt 1 rejects two aapt2-only idioms found in AAR values: <id name=../> and format= on an android: attr
  find "$aars" -path '*/res/values*' -name '*.xml' -exec sed -i \
    -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' {} +
  echo "$sig" > "$aars/.sig"
fi
res=(-S "$base/src/main/res") extra=("$@") opt=()                # first -S wins: app, then AARs in Maven order
while read -r d; do
  [[ $d == */com.android.support-* ]] && continue          # old support library: classes only (week view's), its res repeats androidx core's
  [[ -d $d/res ]] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [[ -s $d/R.txt && $p != "$pkg" ]] && extra+=("$p")
done < "$aars/.order"
rm -rf "$out/assets"                                         # the apk is Robolectric's: test assets join the app's
for a in "$base"/src/{main,test}/assets; do [[ -d $a ]] && mkdir -p "$out/assets" && cp -r "$a"/. "$out/assets"; done
[[ -d $out/assets ]] && opt+=(-A "$out/assets")
((${#extra[@]})) && opt+=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
rm -rf "$gen" "$out/generated-sources/synthetic"; mkdir -p "$gen" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" "${opt[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_"
java "$base/build-tools/Synthetics.java" "$base/src/main/res" "$out/generated-sources/synthetic" "$pkg"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
