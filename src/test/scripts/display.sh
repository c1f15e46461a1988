#!/usr/bin/env bash
# Gives the Swing tests a screen: a virtual X display :99 (Xvfb), installed from Debian's packages when missing.
# Maven runs this before the tests; surefire sets DISPLAY=:99 for them.
set -e
if ! command -v Xvfb >/dev/null; then
  SUDO=$([ "$(id -u)" = 0 ] || echo sudo)
  $SUDO apt-get update -qq && $SUDO apt-get install -y -qq xvfb >/dev/null
fi
# A display left by an ended run keeps its lock and socket files: start a new one unless the lock's Xvfb still runs.
if [ "$(cat /proc/$(tr -d ' ' < /tmp/.X99-lock 2>/dev/null)/comm 2>/dev/null)" != Xvfb ]; then
  rm -f /tmp/.X99-lock /tmp/.X11-unix/X99
  setsid Xvfb :99 -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 < /dev/null &
  for i in $(seq 50); do [ -e /tmp/.X11-unix/X99 ] && break; sleep 0.1; done
fi
