#!/bin/bash
# Puts the AARs' classes on the class paths and generates R with Debian's aapt.
# Args: AAR_DIR MAIN_CLASSES TEST_CLASSES R_DIR FRAMEWORK_RES_APK RESOURCES_AP
set -e
aar_dir=$1; main_out=$2; test_out=$3; r_dir=$4; framework=$5; ap=$6
base=$(cd "$(dirname "$0")/.." && pwd)
x=$aar_dir/x
rm -rf "$x" "$r_dir"; mkdir -p "$x" "$main_out" "$test_out" "$r_dir"
res_args=(); pkgs=(com.dorlebex.lib com.dorlebex.google)
unpack() { # aar, classes destination, keep resources?
  local d=$x/$(echo "${1#$aar_dir/}" | tr / _)
  mkdir -p "$d"; (cd "$d" && unzip -qo "$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && unzip -qo "$j" -x "META-INF/*" 2>/dev/null || [ $? -eq 11 ])
  done
  if [ "$3" = res ] && [ -f "$d/AndroidManifest.xml" ]; then
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
while IFS= read -r a; do unpack "$a" "$main_out" res; done < <(find "$aar_dir/main" -name '*.aar' | sort)
if [ -d "$aar_dir/test" ]; then
  while IFS= read -r a; do unpack "$a" "$test_out" nores; done < <(find "$aar_dir/test" -name '*.aar' | sort)
fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" -J "$r_dir" --extra-packages "$extra" -F "$ap"
