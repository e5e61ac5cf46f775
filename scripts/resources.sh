#!/usr/bin/env bash
# Builds target/resources.ap_ from src/main/res with aapt2, giving every resource the id it has
# in the committed R.java (stable ids), so the compile-time R matches the runtime resources.
set -e
R=src/main/java/com/cybenex/earn/R.java
mkdir -p target/res
awk '/public static final class/ {type=$5}
     /public static final int [A-Za-z0-9_]+ = 0x/ {gsub(";","",$7); print "com.cybenex.earn:" type "/" $5 " = " $7}' "$R" \
  > target/res/stable-ids.txt
rm -f target/res/compiled.zip
aapt2 compile --dir src/main/res -o target/res/compiled.zip
aapt2 link -o target/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids target/res/stable-ids.txt \
  -R target/res/compiled.zip --auto-add-overlay
