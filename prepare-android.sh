#!/bin/bash
# Run by pom.xml (exec-maven-plugin, generate-sources), after maven-dependency-plugin has copied each
# Android library into target/android/{main,test}. Maven puts no AAR on a class path, so this unpacks
# their classes into target/classes (test ones into target/test-classes), compiles the app's resources
# with the libraries' ones by aapt (R classes and target/resources.ap_), and tells Robolectric where
# the manifest and resources are.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/aapt

unpack() { # $1 = main|test, $2 = classes dir
  for f in $T/android/$1/*; do
    n=$(basename "$f"); d=$T/aar/${n%.*}
    [ -f "$d/.done" ] && continue
    mkdir -p "$d"
    if [[ $f == *.aar ]]; then
      unzip -qo "$f" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $2
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $2; done
      if [ -d "$d/res" ]; then # aapt v1 reads neither aapt2's <id/> nor API 31's android:lStar
        find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
          -e 's/android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
      fi
    else
      unzip -qo "$f" -d $2
    fi
    touch "$d/.done"
  done
  rm -rf $2/module-info.class $2/META-INF/versions $2/META-INF/MANIFEST.MF
}
unpack main $T/classes
unpack test $T/test-classes

res=(); pkgs=()
for f in $T/android/main/*.aar $T/android/test/*.aar; do
  n=$(basename "$f"); d=$T/aar/${n%.*}
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt --extra-packages "$extra" \
  -F $T/resources.ap_
rm -f $T/generated-sources/aapt/com/example/R.java # the app keeps its own R.java

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example
EOT
