#!/usr/bin/env bash
# Stands in for the speech SDK's native libraries: compiles empty.c into target/native/lib<name>.so under each name
# ReadTxt's MainActivity loads. The tests find them through -Djava.library.path (surefire's argLine in pom.xml).
set -euo pipefail
cd "$(dirname "$0")/../.."
out=target/native
mkdir -p "$out"
for name in gnustl_shared bd_etts bds; do
  lib="$out/lib$name.so"
  if [ ! -f "$lib" ] || [ stubs/native/empty.c -nt "$lib" ]; then
    gcc -shared -fPIC -o "$lib" stubs/native/empty.c
  fi
done
