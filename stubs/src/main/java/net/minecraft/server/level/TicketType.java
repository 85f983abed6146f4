// Stand-in for Minecraft's TicketType: a named reason for keeping chunks loaded.
package net.minecraft.server.level;

public record TicketType(String name) {
    public static final TicketType DRAGON = new TicketType("dragon");
    public static final TicketType PORTAL = new TicketType("portal");
}
