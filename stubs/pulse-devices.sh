#!/usr/bin/env bash
# Stand-in for a phone's microphone and speakers: a PulseAudio server with two null sinks.
# "speaker" is the default output; the monitor of "mic" is the default input. Inhaling is then
# playing a loud sound into mic (paplay --device=mic FILE); what the game plays can be recorded
# from speaker.monitor (parec --device=speaker.monitor). Needs pulseaudio, pulseaudio-utils and
# libasound2-plugins. Source it, so that XDG_RUNTIME_DIR reaches the game: . stubs/pulse-devices.sh
export XDG_RUNTIME_DIR=${XDG_RUNTIME_DIR:-/tmp/virtucig-runtime}
mkdir -p "$XDG_RUNTIME_DIR" && chmod 700 "$XDG_RUNTIME_DIR"
pulseaudio --check 2>/dev/null || pulseaudio --start --exit-idle-time=-1 -n \
    -L "module-native-protocol-unix" -L "module-null-sink sink_name=speaker" \
    -L "module-null-sink sink_name=mic" -L "module-always-sink"
pactl set-default-sink speaker
pactl set-default-source mic.monitor
