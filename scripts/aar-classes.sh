#!/usr/bin/env bash
# Unzips the classes.jar of every AAR dependency (copied to target/aar) into target/classes.
set -e
mkdir -p target/classes target/aar-tmp
for aar in target/aar/*.aar; do
  [ -f "$aar" ] || continue
  rm -rf target/aar-tmp/x && mkdir -p target/aar-tmp/x
  unzip -q -o "$aar" classes.jar -d target/aar-tmp/x 2>/dev/null || continue
  unzip -q -o target/aar-tmp/x/classes.jar -d target/classes -x 'META-INF/*' || [ $? = 11 ]
done
