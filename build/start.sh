#!/usr/bin/env bash
# Starts the app as a user opens it, under Robolectric: builds it from a clean clone (build.sh), then runs
# src/test/kotlin/com/app/parentapp/StartTheApp.kt with the short code given (demo when none is given): it
# starts the content server stand-in, types the code on the launcher's code screen, prints what each screen
# shows until MainActivity is up and saves a PNG of it in build/app/target/main-screen.png.
set -euo pipefail
exec bash "$(dirname "$0")/build.sh" -Dtest=StartTheApp -Dsurefire.failIfNoSpecifiedTests=false -Dapp.shortCode="${1:-demo}"
