// Stand-in for NeoForge 21.1's RenderNameTagEvent: posted on the game bus while an entity is drawn.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.util.TriState;

public abstract class RenderNameTagEvent extends Event {
    private final Entity entity;
    private final Component content;
    private final EntityRenderer<?> entityRenderer;
    private final PoseStack poseStack;
    private final MultiBufferSource multiBufferSource;
    private final int packedLight;
    private final float partialTick;

    protected RenderNameTagEvent(Entity entity, Component content, EntityRenderer<?> entityRenderer,
                                 PoseStack poseStack, MultiBufferSource multiBufferSource, int packedLight,
                                 float partialTick) {
        this.entity = entity;
        this.content = content;
        this.entityRenderer = entityRenderer;
        this.poseStack = poseStack;
        this.multiBufferSource = multiBufferSource;
        this.packedLight = packedLight;
        this.partialTick = partialTick;
    }

    public Entity getEntity() {
        return entity;
    }

    public Component getContent() {
        return content;
    }

    public EntityRenderer<?> getEntityRenderer() {
        return entityRenderer;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public MultiBufferSource getMultiBufferSource() {
        return multiBufferSource;
    }

    public int getPackedLight() {
        return packedLight;
    }

    public float getPartialTick() {
        return partialTick;
    }

    /** Decides whether the name tag is drawn: TRUE always, FALSE never, DEFAULT as the renderer decides. */
    public static class CanRender extends RenderNameTagEvent {
        private TriState canRender = TriState.DEFAULT;

        public CanRender(Entity entity, Component content, EntityRenderer<?> entityRenderer, PoseStack poseStack,
                         MultiBufferSource multiBufferSource, int packedLight, float partialTick) {
            super(entity, content, entityRenderer, poseStack, multiBufferSource, packedLight, partialTick);
        }

        public void setCanRender(TriState canRender) {
            this.canRender = canRender;
        }

        public TriState getCanRender() {
            return canRender;
        }
    }
}
