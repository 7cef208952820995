#!/usr/bin/env bash
# Builds the app and runs all tests from a clean clone: installs Debian's aapt and android-framework-res
# where they are missing, then `mvn -B clean verify`.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res >/dev/null
fi
mvn -B clean verify "$@"
