/*
 * Checks the speaker, microphone and voice detector modules. Each test places modules on a fresh
 * panel and drives them through uses, cable-bound switches, computer calls or microphone packets.
 * It then reads the module's saved data and the state of the audio, microphone and radio managers.
 * The speaker helper wires a long switch to the speaker, so flip makes a signal edge the speaker
 * acts on. Tests that sneak rely on the after-each method to let go of shift.
 */
package com.rensadex.dashpanelsextra;

import static com.rensadex.dashpanelsextra.TestGame.data;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.voicechat.plugins.PluginManager;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.util.Arrays;

import moth.boxxed.panels.api.module.Module;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import radiocraft.RadioCraft;
import radiocraft.audio.RadioAudioManager;
import radiocraft.radio.RadioFrequencyManager;
import radiocraft.voice.MicrophoneManager;
import standin.Game;

/** Jobs 25 (speaker and microphone modules) and 26 (voice detector). */
class AudioModulesTest {
    /**
     * Runs after every test, including failing ones, so a test that sneaks never leaves shift held
     * for the next one.
     */
    @AfterEach
    void standUp() {
        Game.setShiftKeyDown(false);
    }

    /**
     * The url goes into custom data under "url", and player later finds the playing track by that
     * same url.
     */
    static ItemStack cassette(String url) {
        ItemStack stack = new ItemStack(RadioCraft.CASSETTE.get());
        CompoundTag tag = new CompoundTag();
        tag.putString("url", url);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    /**
     * Matches on the player's toString text, so it depends on that text holding "url=<url>,". The
     * trailing comma keeps "t/a.ogg" from matching "t/a.ogg2". It gives null when nothing plays
     * the url, which the repeat test uses to see the player was dropped.
     */
    static RadioAudioManager.MovingPlayer player(String url) {
        return RadioAudioManager.movingPlayers.values().stream()
                .filter(player -> player.toString().contains("url=" + url + ",")).findFirst().orElse(null);
    }

    /** A speaker with a cassette, driven by a long switch through two cables. */
    static Module speaker(BlockPos panel, String url) {
        // The switch cable is bound one block beside the panel and the speaker cable one block
        // below that, the same layout Start uses for a switch and a bulb.
        Module speaker = TestGame.place(panel, DashPanelsExtra.SPEAKER_MODULE.get(), 2, 2);
        TestGame.place(panel, DashPanelsExtra.LONG_SWITCH.get(), 10, 2);
        TestGame.cable(panel.offset(-1, 0, 0), "long_switch");
        TestGame.cable(panel.offset(-1, -1, 0), "speaker_module");
        // Cell 3,3 falls inside the speaker placed at 2,2, so the cassette goes into the speaker.
        TestGame.use(panel, 3, 3, cassette(url));
        return speaker;
    }

    /**
     * One use at the switch cell toggles it, and two ticks pass before any caller reads the
     * speaker's data.
     */
    static void flip(BlockPos panel) {
        TestGame.use(panel, 10, 2);
        TestGame.tick();
        TestGame.tick();
    }

    // Job 25.
    @Test
    void standardSpeakerPlaysOnARisingEdgeAndHearsTheTrackEnd() {
        BlockPos panel = TestGame.newPanel();
        Module speaker = speaker(panel, "t/standard.ogg");
        flip(panel);
        assertTrue(data(speaker).getBoolean("playing"));
        RadioAudioManager.MovingPlayer player = player("t/standard.ogg");
        assertTrue(player.toString().contains("volume=1.0") && player.toString().contains("repeat=false"));

        // The end of track goes back as MovingAudioEndedPacket.
        player.trackEnded();
        assertFalse(data(speaker).getBoolean("playing"));

        // Sneak-use ejects the cassette into the inventory.
        Game.setShiftKeyDown(true);
        TestGame.use(panel, 3, 3);
        assertFalse(data(speaker).contains("cassette"));
        assertTrue(Game.serverPlayer().getInventory().items.stream().anyMatch(stack -> stack.is(RadioCraft.CASSETTE.get())));
    }

    // Job 25.
    @Test
    void queueModeReplaysOnceForAPulseDuringPlayback() {
        BlockPos panel = TestGame.newPanel();
        Module speaker = speaker(panel, "t/queue.ogg");
        // A click without turning the knob steps the mode: STANDARD -> QUEUE.
        TestGame.use(panel, 3, 3);
        // Letting go without turning the knob makes the hold count as a click.
        Game.releaseUse();
        assertEquals(2, data(speaker).getInt("mode"));

        // Three toggles are high, low, high. The first starts playback, and the third rises while
        // the track still plays, giving the one queued replay asserted below.
        flip(panel);
        flip(panel);
        flip(panel);
        assertEquals(1, data(speaker).getInt("queued_count"));
        // The first track end uses up the queued replay, so the speaker keeps playing and the
        // count drops to 0. The second end finds nothing queued and stops.
        player("t/queue.ogg").trackEnded();
        assertTrue(data(speaker).getBoolean("playing"));
        assertEquals(0, data(speaker).getInt("queued_count"));
        player("t/queue.ogg").trackEnded();
        assertFalse(data(speaker).getBoolean("playing"));
    }

    // Job 25.
    @Test
    void repeatModeLoopsWhileHighAndStopsWhenLow() {
        BlockPos panel = TestGame.newPanel();
        Module speaker = speaker(panel, "t/repeat.ogg");
        // The computer side sets volume 6 % and mode REPEAT.
        ComputerModuleTest.call(speaker, "setNum", 6, 0);
        flip(panel);
        RadioAudioManager.MovingPlayer player = player("t/repeat.ogg");
        // A volume of 6 reaches the player as 0.06.
        assertTrue(player.toString().contains("volume=0.06") && player.toString().contains("repeat=true"));
        // In repeat mode a track end while the switch is still high does not stop playing.
        player.trackEnded();
        assertTrue(data(speaker).getBoolean("playing"));

        // This fourth toggle takes the switch low, which stops playback and removes the moving
        // player.
        flip(panel);
        assertFalse(data(speaker).getBoolean("playing"));
        assertNull(player("t/repeat.ogg"));
    }

    // Job 25.
    @Test
    void poweredMicrophoneTransmitsFromBelowThePanel() {
        BlockPos panel = TestGame.newPanel();
        TestGame.place(panel, DashPanelsExtra.MICROPHONE_MODULE.get(), 2, 2);
        String dimension = Game.serverLevel().dimension().location().toString();
        // A click on the microphone switches it on; the second click further down switches it off.
        TestGame.use(panel, 2, 2);
        Game.releaseUse();
        TestGame.tick();
        MicrophoneManager.Microphone microphone = MicrophoneManager.get(dimension, panel);
        // The registration is keyed by dimension and panel, and its transmitter sits at the block
        // below the panel.
        assertEquals(new MicrophoneManager.Microphone(panel, panel.below(), Game.serverLevel(), 3), microphone);
        assertEquals(88.0F, RadioFrequencyManager.get().getTransmitter(panel.below()).frequency);
        // A switched-off microphone on the same panel leaves the powered one's registration alone.
        TestGame.place(panel, DashPanelsExtra.MICROPHONE_MODULE.get(), 8, 2);
        TestGame.tick();
        assertEquals(microphone, MicrophoneManager.get(dimension, panel));
        assertEquals(88.0F, RadioFrequencyManager.get().getTransmitter(panel.below()).frequency);

        // Switching off removes both the microphone registration and its transmitter.
        TestGame.use(panel, 2, 2);
        Game.releaseUse();
        TestGame.tick();
        assertNull(MicrophoneManager.get(dimension, panel));
        assertNull(RadioFrequencyManager.get().getTransmitter(panel.below()));
    }

    // Job 26.
    @Test
    void speechNearTheVoiceDetectorGivesASignalFadingWithDistance() throws Exception {
        BlockPos panel = TestGame.newPanel();
        Module detector = TestGame.place(panel, DashPanelsExtra.VOICE_DETECTOR.get(), 2, 2);
        // 960 samples at 48000 Hz is one 20 ms mono frame, a frame size the encoder takes.
        OpusEncoder encoder = new OpusEncoder(48000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        short[] pcm = new short[960];
        for (int i = 0; i < pcm.length; i++) {
            // A 440 Hz sine at amplitude 16000, about half of the 16-bit range, stands in for a
            // loud voice.
            pcm[i] = (short) (16000 * Math.sin(2 * Math.PI * 440 * i / 48000.0));
        }
        // A loud voice 3.5 blocks from the detector: full loudness faded by half, 7.5 rounds to 8;
        // from 8 blocks it is out of range.
        for (double distance : new double[] {3.5, 8.0}) {
            // The player moves along x by the given distance from the centre of the panel block.
            Game.movePlayer(panel.getX() + 0.5 + distance, panel.getY() + 0.5, panel.getZ() + 0.5, 0.0F, 0.0F);
            for (int frame = 0; frame < 5; frame++) {
                // 1275 bytes is the largest Opus packet. encode returns the real length, and
                // copyOf trims the packet to it.
                byte[] packet = new byte[1275];
                int length = encoder.encode(pcm, 0, pcm.length, packet, 0, packet.length);
                PluginManager.onMicrophonePacket(Game.serverPlayer(), Arrays.copyOf(packet, length));
            }
            TestGame.tick();
            assertEquals(distance < 7 ? 8 : 0, data(detector).getInt("signal"));
        }
    }
}
