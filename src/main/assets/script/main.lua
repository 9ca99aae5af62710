-- Taps the screen's centre as often as the options page says, waiting between taps.
for i = 1, tonumber(settings.taps) do
    tap(360, 640)
    sleep(settings.fast and 500 or 2000)
end
