#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class path
# (target/classes), makes R for the app, its base library and every AAR package with Debian's
# aapt, links the resources apk, and tells Robolectric where to find it.
set -euo pipefail
framework=$1
t=target
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(-S src/main/res)
packages=com.raldalor.baselib
for file in $t/aars/*.aar; do
  aar=${file%.aar}/
  rm -rf "$aar"; unzip -qo "$file" -d "$aar"
  unzip -qo "$aar/classes.jar" -d $t/classes
  for lib in "$aar"libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d $t/classes; done
  # the support library's resources clash with AndroidX's: only its classes are used
  case "$aar" in *com.android.support*|*androidx.test*) continue;; esac
  if [ -d "$aar/res" ]; then
    # Debian's aapt reads ids only in the older <item type="id"> form
    find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$aar/res")
  fi
  if [ -s "$aar/R.txt" ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$framework" --extra-packages "$packages" -J $t/generated-sources/r -F $t/resources.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.raldalor.signin
PROPS
