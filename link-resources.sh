#!/usr/bin/env bash
# Run by Maven after the AARs are copied into target/aar: unpacks them, puts their classes into
# target/classes, links the app's res with theirs into R.java and target/resources.ap_, and tells
# Robolectric where the app's manifest and resources are.
set -eu
cd target
mkdir -p classes generated-sources/r test-classes/com/android/tools
res=() packages=()
for file in aar/*.aar; do
  aar=${file%.aar}
  mkdir -p "$aar" && (cd "$aar" && jar xf "../${file#aar/}")
  [ -f "$aar/classes.jar" ] && (cd classes && jar xf "../$aar/classes.jar")
  [ -d "$aar/res" ] || continue
  # aapt v1 reads no <id name=.../> tags; <item type="id" .../> says the same.
  find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  res+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml")")
done
manifest=$PWD/../src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M "$manifest" -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$manifest
android_resource_apk=$PWD/resources.ap_
android_custom_package=net.soltazo.soundboost
EOF
