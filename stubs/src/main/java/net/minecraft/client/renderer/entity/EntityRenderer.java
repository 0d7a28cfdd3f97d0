// Stand-in for Minecraft 1.21.1's EntityRenderer: draws one kind of entity; here it decides and
// records the name tag (posting NeoForge's RenderNameTagEvent.CanRender).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    protected EntityRenderer(EntityRenderDispatcher dispatcher) {
        this.entityRenderDispatcher = dispatcher;
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
                       int packedLight) {
        RenderNameTagEvent.CanRender event = new RenderNameTagEvent.CanRender(entity, entity.getName(), this,
                poseStack, buffer, packedLight, partialTick);
        NeoForge.EVENT_BUS.post(event);
        TriState canRender = event.getCanRender();
        if (canRender.isTrue() || canRender.isDefault() && shouldShowName(entity)) {
            renderNameTag(entity, event.getContent(), poseStack, buffer, packedLight, partialTick);
        }
    }

    /** Plain entities show no name (no custom names here). */
    protected boolean shouldShowName(T entity) {
        return false;
    }

    /** Records the tag text with the dispatcher instead of drawing glyphs. */
    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource buffer,
                                 int packedLight, float partialTick) {
        entityRenderDispatcher.nameTagDrawn(entity, displayName.getString());
    }

    public abstract ResourceLocation getTextureLocation(T entity);
}
