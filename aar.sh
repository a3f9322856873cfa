#!/bin/sh
# Installs aapt if missing, unpacks the AARs, links the resources, compiles R.
set -e
t=target fw=/usr/share/android-framework-res/framework-res.apk
[ -x /usr/bin/aapt ] && [ -f $fw ] || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res; }
mkdir -p $t/classes $t/r
res="" pkgs=""
for aar in $t/aars/*.aar; do
  d=${aar%.aar}
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I $fw -J $t/r -F $t/app.ap_ --extra-packages "${pkgs#:}"
javac -nowarn -encoding UTF-8 -d $t/classes $(find $t/r -name R.java)
