#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs in target/aar, puts their classes in
# target/classes, and makes R and target/app.apk with Debian's aapt (Android 10 resources).
set -e
t=target
rm -rf $t/x $t/r && mkdir -p $t/x $t/r $t/classes
res=() packages=()
for aar in $t/aar/*.aar; do
    d=$t/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
    [ -d "$d/res" ] || continue
    # What aapt 10 can't read: API 30+ folders, <id>, formats on android: attrs, % dimens, @id in layouts.
    rm -rf "$d"/res/*-v3?
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id ([^>]*)/>#<item type="id" \1/>#g' -e 's#<id ([^>]*)>([^<]*)</id>#<item type="id" \1>\2</item>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/app.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d $t/classes $(find $t/r -name '*.java')
