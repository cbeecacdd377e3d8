/*
 * Replaces BlockModel.fromStream so each model file is parsed either by
 * ExtendedBlockModelDeserializer or by the stock GSON. The choice comes from a peek at the start
 * of the stream, which is pushed back so the chosen parser still reads the whole file. Separately,
 * each BlockModel gets one lazily created BlockModelBakingContext through BlockModelExt.
 */
package com.alvavio.pointblank.platform.fabric.mixin;

import com.google.gson.Gson;
import com.alvavio.pointblank.platform.fabric.BlockModelBakingContext;
import com.alvavio.pointblank.platform.fabric.BlockModelExt;
import com.alvavio.pointblank.platform.fabric.ExtendedBlockModelDeserializer;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

import net.minecraft.client.renderer.block.model.BlockModel;
import net.minecraft.util.GsonHelper;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives each BlockModel a BlockModelBakingContext and picks the deserializer per model file.
 */
@Mixin(BlockModel.class)
public class BlockModelMixin implements BlockModelExt {
	
	/**
	 * Serves as both the PushbackReader capacity and the peek size, so unread can never be handed
	 * more characters than the reader can hold. A loader entry that starts after the first 4096
	 * characters is not seen, and that file goes to the stock GSON.
	 */
	@Unique
	private static final int LOOKAHEAD_LIMIT = 4096;

	@Unique
    private BlockModelBakingContext pointBlankCustomData;
	
	@Override
	public BlockModelBakingContext getPointBlankCustomData() {
		// Created on first request and reused afterwards, so every caller of the same model shares
		// one context.
		if(pointBlankCustomData == null) {
			pointBlankCustomData = new BlockModelBakingContext((BlockModel)((Object)this));
		}
		return pointBlankCustomData;
	}
	
	@Shadow @Final static Gson GSON;

	// Peeks at the start of the model JSON to pick the deserializer
	@Inject(method = "fromStream", at = @At("HEAD"), cancellable = true)
	private static void onFromStream(Reader reader, CallbackInfoReturnable<BlockModel> cir) {
		var pushbackReader = new PushbackReader(reader, LOOKAHEAD_LIMIT);

		var shouldHandle = true;
		var contentBuilder = new StringBuilder();

		var buffer = new char[LOOKAHEAD_LIMIT];
		try {
			// This is a single read, which may return fewer characters than asked for, so only
			// what this call returns is searched. An empty stream returns -1, which leaves
			// shouldHandle at its initial true, so the extended deserializer gets the empty
			// reader.
			int length = pushbackReader.read(buffer, 0, LOOKAHEAD_LIMIT);
			if (length > 0) {
				contentBuilder.append(buffer, 0, length);

				String initialContent = contentBuilder.toString();
				// Stripping all whitespace lets a spaced form such as "loader" :
				// "forge:separate_transforms" match the compact literal below.
				String sanitizedContent = initialContent.replaceAll("\\s", "");
				shouldHandle = sanitizedContent.contains("\"loader\":\"forge:separate_transforms\"");

				// Restore content to the PushbackReader
				pushbackReader.unread(buffer, 0, length);
			}
		} catch (IOException ioe) {
			// A failed peek falls back to the stock GSON Gson.
			shouldHandle = false;
		}

		BlockModel blockModel;
		if (shouldHandle) {
			blockModel = GsonHelper.fromJson(ExtendedBlockModelDeserializer.INSTANCE, pushbackReader, BlockModel.class);
		} else {
			blockModel = GsonHelper.fromJson(BlockModelMixin.GSON, pushbackReader, BlockModel.class);
		}

		// The stock fromStream body never runs, so the model returned is always the one the chosen
		// parser produced.
		cir.setReturnValue(blockModel);
		cir.cancel();
	}

}
