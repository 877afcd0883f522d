/*
 * Shows a menu screen that lists the tracks found by the library scan, filters them by a search
 * query matched against display names and relative paths, and drives the shared playback manager.
 * allTracks holds the full scan and is the playlist handed to playback. filteredTracks is what the
 * list shows, and both selectedIndex and scrollOffset index into it. Any change to the query or
 * the library runs rebuildFilteredTracks, then clampSelection, then populateRenameField, in that
 * order. Renames go through the config, which saves, and then the library is rescanned with the
 * same track reselected by path.
 */
package com.example.musicplayer.screen;

import com.example.musicplayer.MusicPlayerClient;
import com.example.musicplayer.audio.AudioPlaybackManager;
import com.example.musicplayer.audio.MusicTrack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import org.lwjgl.glfw.GLFW;

public final class MusicPlayerScreen extends class_437 {
    /**
     * The list runs from y=66 down to height-108-8. The footer buttons start at height-108+10.
     */
    private static final int LIST_ROW_HEIGHT = 20;
    private static final int SIDE_PADDING = 16;
    private static final int TOP_PADDING = 66;
    private static final int FOOTER_HEIGHT = 108;

    /**
     * Playback instance shared with the rest of the client. Every playback button and the volume
     * slider act on it.
     */
    private final AudioPlaybackManager playback = MusicPlayerClient.PLAYBACK;
    private final List<MusicTrack> allTracks = new ArrayList<>();
    private final List<MusicTrack> filteredTracks = new ArrayList<>();

    private class_342 searchField;
    private class_342 renameField;
    private class_4185 playButton;
    private class_4185 pauseButton;
    private class_4185 resumeButton;
    private class_4185 stopButton;
    private class_4185 previousButton;
    private class_4185 nextButton;
    private class_4185 shuffleButton;
    private class_4185 loopButton;
    private class_4185 keybindButton;
    private class_4185 renameButton;
    private class_4185 resetNameButton;
    private VolumeSliderWidget volumeSlider;

    /**
     * Index in filteredTracks of the first drawn row, kept between 0 and size minus the visible
     * row count.
     */
    private int scrollOffset;
    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    /**
     * Together with lastClickedIndex, this lets two quick clicks on one row count as a double
     * click.
     */
    private long lastClickTime;
    private int lastClickedIndex = -1;
    /**
     * While true, the next key press becomes the menu key instead of being handled normally.
     */
    private boolean waitingForKeybind;

    public MusicPlayerScreen() {
        super(class_2561.method_43471("screen.music-player.title"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Every widget is built before reloadLibrary and updateControlStates run at the end,
        // because updateControlStates dereferences the buttons without null checks.
        int topRowY = 12;
        this.searchField = new class_342(this.field_22793, SIDE_PADDING, topRowY, 170, 20, class_2561.method_43471("text.music-player.search.label"));
        this.searchField.method_1880(128);
        this.searchField.method_47404(class_2561.method_43471("text.music-player.search.placeholder"));
        // Filtering runs first so that clampSelection sees the new list size. Then the rename
        // field shows the name of whichever track is now selected.
        this.searchField.method_1863(value -> {
            rebuildFilteredTracks();
            clampSelection();
            populateRenameField();
        });
        this.method_37063(this.searchField);
        this.method_48265(this.searchField);

        this.method_37063(class_4185.method_46430(class_2561.method_43471("button.music-player.refresh"), button -> reloadLibrary())
            .method_46434(SIDE_PADDING + 178, topRowY, 70, 20)
            .method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43471("button.music-player.open_folder"), button -> class_156.method_668().method_672(MusicPlayerClient.MUSIC_DIRECTORY.toFile()))
            .method_46434(SIDE_PADDING + 252, topRowY, 100, 20)
            .method_46431());

        this.keybindButton = this.method_37063(class_4185.method_46430(getKeybindButtonText(), button -> {
                // Only flips the capture flag. The actual key is taken in the key handler, and the
                // label changes through updateControlStates.
                this.waitingForKeybind = !this.waitingForKeybind;
                updateControlStates();
            })
            .method_46434(SIDE_PADDING + 356, topRowY, 180, 20)
            .method_46431());

        int renameRowY = topRowY + 24;
        this.renameField = new class_342(this.field_22793, SIDE_PADDING, renameRowY, 220, 20, class_2561.method_43471("text.music-player.rename.label"));
        this.renameField.method_1880(64);
        this.renameField.method_47404(class_2561.method_43471("text.music-player.rename.placeholder"));
        this.method_37063(this.renameField);

        this.renameButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.music-player.rename_save"), button -> renameSelectedTrack())
            .method_46434(SIDE_PADDING + 226, renameRowY, 95, 20)
            .method_46431());

        this.resetNameButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.music-player.rename_reset"), button -> resetSelectedTrackName())
            .method_46434(SIDE_PADDING + 325, renameRowY, 80, 20)
            .method_46431());

        // Footer row y is height-98. For example, a height of 300 gives y=202.
        int footerTop = this.field_22790 - FOOTER_HEIGHT + 10;
        previousButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.music-player.previous"), button -> playback.playPrevious())
            .method_46434(SIDE_PADDING, footerTop, 70, 20)
            .method_46431());

        playButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.music-player.play"), button -> playSelected())
            .method_46434(SIDE_PADDING + 74, footerTop, 70, 20)
            .method_46431());

        pauseButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.music-player.pause"), button -> playback.pause())
            .method_46434(SIDE_PADDING + 148, footerTop, 80, 20)
            .method_46431());

        resumeButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.music-player.resume"), button -> playback.resume())
            .method_46434(SIDE_PADDING + 232, footerTop, 70, 20)
            .method_46431());

        stopButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.music-player.stop"), button -> playback.stop())
            .method_46434(SIDE_PADDING + 306, footerTop, 70, 20)
            .method_46431());

        nextButton = this.method_37063(class_4185.method_46430(class_2561.method_43471("button.music-player.next"), button -> playback.playNext())
            .method_46434(SIDE_PADDING + 380, footerTop, 70, 20)
            .method_46431());

        int playbackRowY = footerTop + 28;
        // Created with empty labels. The shuffle and loop labels are filled in by
        // updateControlStates at the end of this method.
        shuffleButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> {
                playback.setShuffleEnabled(!playback.isShuffleEnabled());
                updateControlStates();
            })
            .method_46434(SIDE_PADDING, playbackRowY, 120, 20)
            .method_46431());

        loopButton = this.method_37063(class_4185.method_46430(class_2561.method_43473(), button -> {
                playback.cycleLoopMode();
                updateControlStates();
            })
            .method_46434(SIDE_PADDING + 124, playbackRowY, 120, 20)
            .method_46431());

        volumeSlider = this.method_37063(new VolumeSliderWidget(SIDE_PADDING + 248, playbackRowY, 202, 20, playback));

        // On the first build, no track is selected, so the preferred path is null. On a later
        // build, the fields persist, and the previously selected track is reselected if it is
        // still listed.
        reloadLibrary();
        updateControlStates();
    }

    private void reloadLibrary() {
        reloadLibrary(getSelectedTrackPath());
    }

    /**
     * A failed scan is logged and leaves allTracks empty. clampSelection then keeps the old index
     * if it is still in range (or picks 0). A matching preferred path overrides that, and a path
     * that is no longer listed leaves the clamped choice.
     */
    private void reloadLibrary(String preferredRelativePath) {
        allTracks.clear();
        try {
            allTracks.addAll(MusicPlayerClient.LIBRARY.scan());
        } catch (IOException exception) {
            MusicPlayerClient.LOGGER.error("Failed to scan music directory", exception);
        }

        rebuildFilteredTracks();
        clampSelection();
        selectTrackByRelativePath(preferredRelativePath);
        populateRenameField();
    }

    private void rebuildFilteredTracks() {
        filteredTracks.clear();
        // If the search field does not exist yet, the query is empty, and an empty query matches
        // every track. Matching is case-insensitive under Locale.ROOT.
        String query = searchField == null ? "" : searchField.method_1882().trim().toLowerCase(Locale.ROOT);

        for (MusicTrack track : allTracks) {
            String displayName = getTrackDisplayName(track).toLowerCase(Locale.ROOT);
            if (query.isEmpty()
                || displayName.contains(query)
                || track.relativePath().toLowerCase(Locale.ROOT).contains(query)) {
                filteredTracks.add(track);
            }
        }

        // Pulls the scroll back so the list does not run past its end. For example, 30 matches, 10
        // visible rows and offset 25 give min(25, 20) = 20, and fewer matches than rows give 0.
        scrollOffset = Math.min(scrollOffset, Math.max(0, filteredTracks.size() - getVisibleRowCount()));
    }

    /**
     * Keeps the current index when it is still valid, or else falls back to the first row. The
     * scroll offset is not moved to follow the selection.
     */
    private void clampSelection() {
        if (filteredTracks.isEmpty()) {
            selectedIndex = -1;
            scrollOffset = 0;
            return;
        }

        if (selectedIndex < 0 || selectedIndex >= filteredTracks.size()) {
            selectedIndex = 0;
        }
    }

    /**
     * Leaves the selection unchanged when the path is null, blank or not among the filtered
     * tracks.
     */
    private void selectTrackByRelativePath(String relativePath) {
        if (relativePath == null || relativePath.isBlank()) {
            return;
        }

        for (int index = 0; index < filteredTracks.size(); index++) {
            if (filteredTracks.get(index).relativePath().equals(relativePath)) {
                selectedIndex = index;
                int visibleRows = getVisibleRowCount();
                // Scrolls so the found row is at the top where possible. For example, index 18 of
                // 25 tracks with 10 rows gives min(18, 15) = 15.
                scrollOffset = Math.max(0, Math.min(index, Math.max(0, filteredTracks.size() - visibleRows)));
                return;
            }
        }
    }

    /**
     * Passes the full allTracks list and the track's position in it, not the filtered list, so
     * previous and next move through the whole library whatever the search.
     */
    private void playSelected() {
        MusicTrack selectedTrack = getSelectedTrack();
        if (selectedTrack == null) {
            return;
        }

        int playlistIndex = allTracks.indexOf(selectedTrack);
        if (playlistIndex >= 0) {
            playback.play(allTracks, playlistIndex);
        }
    }

    /**
     * The config trims the typed name and drops the alias when the name is empty or equals the
     * file's base name. The rescan reapplies the filter with the new name, so a renamed track that
     * no longer matches the query loses the selection to clampSelection.
     */
    private void renameSelectedTrack() {
        MusicTrack selectedTrack = getSelectedTrack();
        if (selectedTrack == null) {
            return;
        }

        MusicPlayerClient.CONFIG.setTrackDisplayName(selectedTrack.relativePath(), selectedTrack.baseName(), renameField.method_1882());
        reloadLibrary(selectedTrack.relativePath());
    }

    private void resetSelectedTrackName() {
        MusicTrack selectedTrack = getSelectedTrack();
        if (selectedTrack == null) {
            return;
        }

        // Passing the base name as the chosen name makes the config remove the alias.
        MusicPlayerClient.CONFIG.setTrackDisplayName(selectedTrack.relativePath(), selectedTrack.baseName(), selectedTrack.baseName());
        reloadLibrary(selectedTrack.relativePath());
    }

    /**
     * Does nothing before the rename field exists. Otherwise it shows the selected track's current
     * display name, or clears the field when nothing is selected.
     */
    private void populateRenameField() {
        if (renameField == null) {
            return;
        }

        MusicTrack selectedTrack = getSelectedTrack();
        renameField.method_1852(selectedTrack == null ? "" : getTrackDisplayName(selectedTrack));
    }

    /**
     * Returns null for -1 or any stale index beyond the filtered list.
     */
    private MusicTrack getSelectedTrack() {
        if (selectedIndex >= 0 && selectedIndex < filteredTracks.size()) {
            return filteredTracks.get(selectedIndex);
        }
        return null;
    }

    private String getSelectedTrackPath() {
        MusicTrack selectedTrack = getSelectedTrack();
        return selectedTrack == null ? null : selectedTrack.relativePath();
    }

    private String getTrackDisplayName(MusicTrack track) {
        return MusicPlayerClient.CONFIG.getTrackDisplayName(track.relativePath(), track.baseName());
    }

    /**
     * Always at least one row. For example, a height of 300 gives a bottom of 184, and (184-66)/20
     * = 5 rows.
     */
    private int getVisibleRowCount() {
        return Math.max(1, (getListBottom() - getListTop()) / LIST_ROW_HEIGHT);
    }

    private int getListLeft() {
        return SIDE_PADDING;
    }

    private int getListRight() {
        return this.field_22789 - SIDE_PADDING;
    }

    private int getListTop() {
        return TOP_PADDING;
    }

    private int getListBottom() {
        return this.field_22790 - FOOTER_HEIGHT - 8;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Controls are refreshed on every frame, so button states follow playback changes made
        // outside this screen's handlers.
        method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);

        context.method_27534(this.field_22793, this.field_22785.method_27661().method_27692(class_124.field_1065), this.field_22789 / 2, 8, 0xFFFFFF);

        drawList(context, mouseX, mouseY);
        drawNowPlaying(context);
        drawSelectionInfo(context);
        drawFooterHints(context);
        updateControlStates();
    }

    private void drawList(class_332 context, int mouseX, int mouseY) {
        int left = getListLeft();
        int right = getListRight();
        int top = getListTop();
        int bottom = getListBottom();

        // Fills the list background first, then draws its border on top.
        context.method_25294(left, top, right, bottom, 0xAA101010);
        context.method_73198(left, top, right - left, bottom - top, 0xFF555555);

        if (filteredTracks.isEmpty()) {
            context.method_27534(this.field_22793, class_2561.method_43471("text.music-player.empty_library"), (left + right) / 2, top + 18, 0xFFBEBEBE);
            return;
        }

        int visibleRows = getVisibleRowCount();
        // Draws only the rows from scrollOffset onward, and stops early when the filtered list
        // runs out.
        for (int row = 0; row < visibleRows; row++) {
            int trackIndex = scrollOffset + row;
            if (trackIndex >= filteredTracks.size()) {
                break;
            }

            MusicTrack track = filteredTracks.get(trackIndex);
            int y = top + row * LIST_ROW_HEIGHT;
            boolean selected = trackIndex == selectedIndex;
            // The row's bottom edge is exclusive, so a pixel on a boundary belongs to exactly one
            // row.
            boolean hovered = mouseX >= left && mouseX <= right && mouseY >= y && mouseY < y + LIST_ROW_HEIGHT;

            // The selection color wins over the hover color, which wins over the plain row color.
            int rowColor = selected ? 0xAA285A8F : hovered ? 0x66303030 : 0x22202020;
            context.method_25294(left + 1, y + 1, right - 1, y + LIST_ROW_HEIGHT - 1, rowColor);

            // Marks the current track as playing ("> ") or paused ("II ")
            String prefix = playback.isCurrentTrack(track) ? (playback.isPaused() ? "II " : "> ") : "  ";
            String displayName = prefix + getTrackDisplayName(track);
            // Clips the text to the list's inner width minus 14, leaving a 6 px left margin and
            // some right padding.
            String clipped = this.field_22793.method_27523(displayName, right - left - 14);
            context.method_27535(this.field_22793, class_2561.method_43470(clipped), left + 6, y + 6, 0xFFFFFF);
        }
    }

    private void drawNowPlaying(class_332 context) {
        // Measured from height-108, not the +10 button row, so these lines sit above the list's
        // bottom edge.
        int footerTop = this.field_22790 - FOOTER_HEIGHT;
        MusicTrack currentTrack = playback.getCurrentTrack();
        class_2561 currentName = currentTrack == null
            ? class_2561.method_43471("text.music-player.no_track_playing")
            : class_2561.method_43470(getTrackDisplayName(currentTrack));

        context.method_27535(this.field_22793, class_2561.method_43469("text.music-player.now_playing", currentName).method_27692(class_124.field_1075), SIDE_PADDING, footerTop - 30, 0xFFFFFF);

        long positionMicros = playback.getCurrentPositionMicros();
        long lengthMicros = playback.getCurrentLengthMicros();
        // When the length is unknown or zero, "--:--" is shown in its place.
        String status = formatTime(positionMicros) + " / " + (lengthMicros > 0 ? formatTime(lengthMicros) : "--:--");
        context.method_27535(this.field_22793, class_2561.method_43470(status), SIDE_PADDING, footerTop - 18, 0xFFDDDDDD);

        int barLeft = SIDE_PADDING + 110;
        int barRight = this.field_22789 - SIDE_PADDING;
        int barTop = footerTop - 20;
        int barBottom = barTop + 8;
        int barWidth = barRight - barLeft;

        context.method_25294(barLeft, barTop, barRight, barBottom, 0xFF202020);
        context.method_73198(barLeft, barTop, barWidth, 8, 0xFF555555);

        if (lengthMicros > 0) {
            // The fraction is capped at 1 and scaled to the bar's inner width. For example, a 400
            // px bar at 30 s of 120 s gives round(0.25 * 398) = 100 px.
            int progress = (int) Math.round(Math.min(1.0, positionMicros / (double) lengthMicros) * (barWidth - 2));
            context.method_25294(barLeft + 1, barTop + 1, barLeft + 1 + progress, barBottom - 1, 0xFF4DA6FF);
        }
    }

    private void drawSelectionInfo(class_332 context) {
        MusicTrack selectedTrack = getSelectedTrack();
        if (selectedTrack == null) {
            return;
        }

        // Shows the selected track's relative path on the line just below the list, clipped to the
        // screen width minus both paddings.
        String pathLine = class_2561.method_43469("text.music-player.file_path", selectedTrack.relativePath()).getString();
        String trimmed = this.field_22793.method_27523(pathLine, this.field_22789 - SIDE_PADDING * 2);
        context.method_27535(this.field_22793, class_2561.method_43470(trimmed).method_27692(class_124.field_1063), SIDE_PADDING, getListBottom() + 6, 0xFF9A9A9A);
    }

    private void drawFooterHints(class_332 context) {
        context.method_27535(
            this.field_22793,
            class_2561.method_43469("text.music-player.footer_hint", MusicPlayerClient.getOpenScreenKeyBinding().method_16007().getString()).method_27692(class_124.field_1080),
            SIDE_PADDING,
            this.field_22790 - 14,
            0xFFAAAAAA
        );
    }

    private void updateControlStates() {
        // Same bounds test as getSelectedTrack. Play, rename and reset depend on it.
        boolean hasSelection = selectedIndex >= 0 && selectedIndex < filteredTracks.size();
        playButton.field_22763 = hasSelection;
        // Pause needs active, unpaused playback. Resume needs a paused track. Stop accepts either
        // state.
        pauseButton.field_22763 = playback.isPlaying() && !playback.isPaused();
        resumeButton.field_22763 = playback.isPaused();
        stopButton.field_22763 = playback.isPlaying() || playback.isPaused();
        // Previous and next depend only on the library being non-empty, not on the search results.
        previousButton.field_22763 = !allTracks.isEmpty();
        nextButton.field_22763 = !allTracks.isEmpty();
        renameButton.field_22763 = hasSelection;
        resetNameButton.field_22763 = hasSelection;

        shuffleButton.method_25355(class_2561.method_43471(playback.isShuffleEnabled() ? "button.music-player.shuffle_on" : "button.music-player.shuffle_off"));
        loopButton.method_25355(class_2561.method_43471(playback.getLoopMode().getTranslationKey()));
        keybindButton.method_25355(getKeybindButtonText());
    }

    /**
     * While a key is being captured, the label shows a waiting prompt. Otherwise it shows the
     * current menu key's name.
     */
    private class_2561 getKeybindButtonText() {
        if (waitingForKeybind) {
            return class_2561.method_43471("button.music-player.waiting_for_key");
        }

        return class_2561.method_43469("button.music-player.menu_key", MusicPlayerClient.getOpenScreenKeyBinding().method_16007());
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // Widgets get the click first. The list handles it only if no widget consumed it.
        if (super.method_25402(click, doubleClick)) {
            return true;
        }

        if (click.method_74245() == GLFW.GLFW_MOUSE_BUTTON_LEFT && isWithinList(click.comp_4798(), click.comp_4799()) && !filteredTracks.isEmpty()) {
            // Converts the click height into a row. For example, y=110 gives (110-66)/20 = 2, so
            // the row is scrollOffset+2.
            int clickedIndex = scrollOffset + (int) ((click.comp_4799() - getListTop()) / LIST_ROW_HEIGHT);
            // The visible-row limit drops clicks in the strip below the last full row, which
            // isWithinList still counts as inside the list.
            if (clickedIndex >= 0 && clickedIndex < filteredTracks.size() && clickedIndex < scrollOffset + getVisibleRowCount()) {
                selectedIndex = clickedIndex;
                populateRenameField();

                // Two quick clicks on the same row also count as a double click
                long now = System.currentTimeMillis();
                if (doubleClick || (lastClickedIndex == clickedIndex && now - lastClickTime < 250L)) {
                    playSelected();
                }

                // Recorded even after a double click starts playback, so a third quick click plays
                // the track again.
                lastClickedIndex = clickedIndex;
                lastClickTime = now;
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (isWithinList(mouseX, mouseY)) {
            int maxOffset = Math.max(0, filteredTracks.size() - getVisibleRowCount());
            // Moves one row per wheel event in the direction of the scroll sign. A positive amount
            // scrolls up. The result is clamped to 0 through maxOffset.
            scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset - (int) Math.signum(verticalAmount)));
            return true;
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25404(class_11908 keyInput) {
        // Checked before the superclass, so a key pressed while capturing is not also handled
        // there. Escape cancels, and any other key becomes the new menu key. Both cases consume
        // the press.
        if (waitingForKeybind) {
            if (keyInput.method_74228() == GLFW.GLFW_KEY_ESCAPE) {
                waitingForKeybind = false;
            } else {
                MusicPlayerClient.setOpenScreenKey(class_3675.method_15985(keyInput));
                waitingForKeybind = false;
            }
            updateControlStates();
            return true;
        }

        if (super.method_25404(keyInput)) {
            return true;
        }

        // Reached only if neither the capture mode nor the superclass took the key.
        return switch (keyInput.method_74228()) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                playSelected();
                yield true;
            }
            case GLFW.GLFW_KEY_SPACE -> {
                // A focused text field takes the space as a typed character instead.
                if (method_25399() instanceof class_342) {
                    yield false;
                }
                playback.togglePause();
                yield true;
            }
            case GLFW.GLFW_KEY_DOWN -> {
                moveSelection(1);
                yield true;
            }
            case GLFW.GLFW_KEY_UP -> {
                moveSelection(-1);
                yield true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                playback.stop();
                yield true;
            }
            default -> false;
        };
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25400(class_11905 charInput) {
        return super.method_25400(charInput);
    }

    /**
     * Clamps to the list bounds. For example, -1 with delta 1 gives 0. The view then scrolls just
     * enough to show the row: selection 12 with offset 0 and 10 rows gives offset 3.
     */
    private void moveSelection(int delta) {
        if (filteredTracks.isEmpty()) {
            selectedIndex = -1;
            return;
        }

        selectedIndex = Math.max(0, Math.min(filteredTracks.size() - 1, selectedIndex + delta));
        if (selectedIndex < scrollOffset) {
            scrollOffset = selectedIndex;
        }

        int visibleRows = getVisibleRowCount();
        if (selectedIndex >= scrollOffset + visibleRows) {
            scrollOffset = selectedIndex - visibleRows + 1;
        }

        populateRenameField();
    }

    private boolean isWithinList(double mouseX, double mouseY) {
        // Every bound is inclusive, including the strip below the last full row.
        return mouseX >= getListLeft() && mouseX <= getListRight() && mouseY >= getListTop() && mouseY <= getListBottom();
    }

    /**
     * Truncates to whole seconds and treats negative input as zero. For example, 125,500,000 µs
     * gives 125 s, which prints as "2:05".
     */
    private static String formatTime(long micros) {
        long totalSeconds = Math.max(0L, micros / 1_000_000L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return "%d:%02d".formatted(minutes, seconds);
    }

    /**
     * Maps the playback volume from 0 to 1000 onto the slider's 0 to 1 value. For example, 500
     * becomes 0.5. The constructor sets the label right away, and each value change pushes the
     * volume to playback and then relabels.
     */
    private static final class VolumeSliderWidget extends class_357 {
        private final AudioPlaybackManager playback;

        private VolumeSliderWidget(int x, int y, int width, int height, AudioPlaybackManager playback) {
            super(x, y, width, height, class_5244.field_39003, playback.getVolumePercent() / 1000.0d);
            this.playback = playback;
            method_25346();
        }

        @Override
        protected void method_25346() {
            method_25355(class_2561.method_43469("button.music-player.volume", getCurrentPercent()));
        }

        @Override
        protected void method_25344() {
            playback.setVolumePercent(getCurrentPercent());
            method_25346();
        }

        private int getCurrentPercent() {
            // Scales the stored fraction back to 0 through 1000 and rounds. For example, 0.3337
            // gives 334. The clamp guards the ends.
            return Math.max(0, Math.min(1000, (int) Math.round(this.field_22753 * 1000.0d)));
        }
    }
}
