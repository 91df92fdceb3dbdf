#!/usr/bin/env bash
# Starts the app: the web-service stand-in at the address that R.string.WS_URL names, then the app
# under Robolectric from SplashActivity (src/test/java/.../AppStart.java).
set -e
cd "$(dirname "$0")"
url=$(sed -n 's|.*name="WS_URL">\(.*\)</string>.*|\1|p' src/main/res/values/strings.xml)
python3 stubs/audio_server.py "$url" stubs/audios &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=AppStart -Dmaven.test.redirectTestOutputToFile=false
