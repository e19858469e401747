/*
 * Registers the mod's custom payloads with NeoForge under one registrar version and sets the
 * direction of each: the drawing pixel payload goes both ways, three payloads go only to clients
 * and four go only to the server. Each registration pairs a payload type with its stream codec and
 * a lambda that calls the packet's own handle or handleClient method. registerPayloadHandlers
 * takes the RegisterPayloadHandlersEvent, while init has an empty body.
 */
package com.rensadex.dashpanelsextra.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class DashPanelsExtraNetwork {
    private DashPanelsExtraNetwork() {
    }

    public static void init() {
    }

    public static void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under this one version string, which NeoForge's
        // payload negotiation compares between the two sides.
        PayloadRegistrar registrar = event.registrar("dashpanels_extra_1");
        // Registered in both directions, so the same handle method runs on client and server, and
        // PanelDrawingPixelPacket.handle branches on the side itself.
        registrar.playBidirectional(PanelDrawingPixelPacket.TYPE, PanelDrawingPixelPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context));
        registrar.playToClient(OpenScreenModuleFeedPacket.TYPE, OpenScreenModuleFeedPacket.STREAM_CODEC,
                (packet, context) -> packet.handleClient(context));
        registrar.playToClient(ComputerTerminalPacket.TYPE, ComputerTerminalPacket.STREAM_CODEC,
                (packet, context) -> packet.handleClient(context));
        registrar.playToServer(KeycardInscribePacket.TYPE, KeycardInscribePacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context));
        registrar.playToServer(RadarTargetSelectionPacket.TYPE, RadarTargetSelectionPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context));
        registrar.playToServer(PanelOverviewUsePacket.TYPE, PanelOverviewUsePacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context));
        registrar.playToClient(ConfigureMovingAudioPacket.TYPE, ConfigureMovingAudioPacket.STREAM_CODEC,
                (packet, context) -> packet.handleClient(context));
        registrar.playToServer(MovingAudioEndedPacket.TYPE, MovingAudioEndedPacket.STREAM_CODEC,
                (packet, context) -> packet.handle(context));
    }
}
