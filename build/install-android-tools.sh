#!/usr/bin/env bash
# Installs the two Debian packages the Maven build needs for Android resources:
#   aapt                   -> /usr/bin/aapt (Android 10 aapt v1)
#   android-framework-res  -> /usr/share/android-framework-res/framework-res.apk (API 29), aapt's -I
# Idempotent; a no-op when both are present. Needs root (or sudo).
set -euo pipefail
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
if command -v aapt >/dev/null 2>&1 && [ -f "$FRAMEWORK_RES" ]; then
  exit 0
fi
SUDO=""
if [ "$(id -u)" -ne 0 ]; then SUDO="sudo"; fi
export DEBIAN_FRONTEND=noninteractive
$SUDO apt-get update -q
$SUDO apt-get install -y -q aapt android-framework-res
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ]
