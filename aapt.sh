cd target
for a in dependency/*.aar; do d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes; done
sed -i 's/<id name=/<item type="id" name=/;s/<attr format="[^"]*" name="android:/<attr name="android:/g;s/"@id\//"@+id\//g' dependency/*/res/*/*.xml
mkdir -p r
aapt package -fm --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res $(printf -- '-S %s ' dependency/*/res) -J r -F res.ap_ --extra-packages $(sed -n 's/.* package="\([^"]*\)".*/\1/p' dependency/*/AndroidManifest.xml | paste -sd:):fr.zenberel.modules.article:fr.zenberel.skiplus.modules.tracking:fr.zenberel.modules.common
