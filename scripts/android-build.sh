#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aar
# (classes into target/classes, res into aapt), makes R for the app, com.cyvotix and the
# libraries with Debian's aapt, and writes the resource apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
target=${2:-target}
case $target in /*) ;; *) target=$(pwd)/$target ;; esac
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r $target/aar-unpacked

res_args=()
packages=(com.cyvotix me.iwf.photopicker)
for aar in $target/aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$target/aar-unpacked/$name
	if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
		rm -rf "$dir"
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -f "$jar" ] && unzip -q -o "$jar" -d $target/classes
		done
	fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
	fi
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
	[ -n "$pkg" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml \
	-S src/main/res "${res_args[@]}" \
	-A src/main/assets \
	-I "$framework" \
	--extra-packages "$extra" \
	-J $target/generated-sources/r \
	-F $target/resources.ap_

base=$(pwd)
cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.bribetor.icity
EOF
