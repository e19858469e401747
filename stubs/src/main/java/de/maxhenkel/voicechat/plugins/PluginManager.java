// Stand-in for Simple Voice Chat's plugin loading and microphone event dispatch (not API): handed the candidate
// classes, it keeps those annotated @ForgeVoicechatPlugin, initializes them and delivers their events.
package de.maxhenkel.voicechat.plugins;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public final class PluginManager {
    private static final VoicechatApi API = ConcentusOpusDecoder::new;
    private static final Map<Class<?>, List<Consumer<Object>>> LISTENERS = new HashMap<>();

    private PluginManager() {
    }

    /**
     * Builds each class carrying @ForgeVoicechatPlugin (with its no-argument constructor), then
     * calls initialize and registerEvents on it. Other classes are skipped. Returns the plugins loaded.
     */
    public static synchronized List<VoicechatPlugin> loadPlugins(Class<?>... candidates) {
        List<VoicechatPlugin> loaded = new ArrayList<>();
        for (Class<?> candidate : candidates) {
            if (!candidate.isAnnotationPresent(ForgeVoicechatPlugin.class) || !VoicechatPlugin.class.isAssignableFrom(candidate)) {
                continue;
            }
            VoicechatPlugin plugin;
            try {
                Constructor<?> constructor = candidate.getDeclaredConstructor();
                constructor.setAccessible(true);
                plugin = (VoicechatPlugin) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build voice chat plugin " + candidate.getName(), e);
            }
            plugin.initialize(API);
            plugin.registerEvents(new EventRegistration() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
                    LISTENERS.computeIfAbsent(eventClass, ignored -> new ArrayList<>()).add((Consumer<Object>) onEvent);
                }
            });
            loaded.add(plugin);
        }
        return loaded;
    }

    /** What the voice server does when a player's Opus frame arrives: every plugin's listener gets the event. */
    public static synchronized void onMicrophonePacket(net.minecraft.server.level.ServerPlayer sender, byte[] opusFrame) {
        MicrophonePacketEvent event = new MicrophonePacketEvent(
                new VoicechatConnection(new ServerPlayer(sender)), new MicrophonePacket(opusFrame));
        for (Consumer<Object> listener : LISTENERS.getOrDefault(MicrophonePacketEvent.class, List.of())) {
            listener.accept(event);
        }
    }
}
