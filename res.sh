# Run by the pom before compiling: unpacks the AARs, links resources with Debian's aapt into
# R.java and target/app.ap_, tells Robolectric where they are, and makes the feed server's key.
set -e
cd target
mkdir -p classes test-classes/com/android/tools r aarres
pkgs=; res=
for a in aar/*.aar; do
  n=$(basename $a .aar); d=aarres/$n
  rm -rf $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  if [ -d $d/res ]; then
    find $d/res -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res="$res -S $d/res"; pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J r --extra-packages ${pkgs#:} -F app.ap_
cat > test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_resource_apk=$PWD/app.ap_
android_custom_package=com.ixtara.portlandpolicemap
P
echo "127.0.0.1 localhost pdxmaps.example" > hosts
rm -f feed.p12
keytool -genkeypair -keyalg RSA -alias feed -keystore feed.p12 -storetype PKCS12 -storepass feedpass \
  -dname CN=pdxmaps.example -ext SAN=dns:pdxmaps.example -validity 3650 2>/dev/null
