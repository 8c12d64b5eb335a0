#!/bin/sh
# Called by Maven (maven-antrun-plugin, phase generate-sources) from the
# project directory after the AARs were copied to target/aar.
# 1. unpacks every AAR; its classes.jar (and libs/*.jar) go into target/classes
# 2. links app + library resources with aapt into target/resources.ap_
#    and generates R.java for the app and for every library package
# 3. compiles the R classes into target/classes
set -e
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
EXTRA_PACKAGES=com.ralrotix.foundation:com.android.foundation
T=target
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/generated-sources/r $T/classes
RES=""
for aar in $T/aar/*.aar; do
  d=$T/aar-unpacked/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d $T/classes
  done
  if [ -d "$d/res" ]; then
    # aapt (v1) does not understand some aapt2-only resource syntax:
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
      -e 's/<id name=/<item type="id" name=/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES="$RES -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    EXTRA_PACKAGES="$EXTRA_PACKAGES:$pkg"
  fi
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f --auto-add-overlay -m -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I $FRAMEWORK --extra-packages "$EXTRA_PACKAGES" -F $T/resources.ap_
javac --release 17 -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
