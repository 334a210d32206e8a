/*
 * Holds the fixed, fully opaque colour constants that the Material scheme and the text styles
 * read, shared across the whole app.
 */
package app.cynora.consumer.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Colour tokens of the Cynora theme. The page is `Paper`; `White` is kept for raised surfaces and
 * content on the accent.
 */
object CynoraColors {
  val Paper = Color(0xFFFAF7F3)
  val PaperDeep = Color(0xFFEFE6DB)
  /** Lighter tone of the paper. */
  val PaperWashTop = Color(0xFFFFFCF8)

  val Ink = Color(0xFF2A1B12)
  val Accent = Color(0xFF6B4226)
  val AccentSoft = Color(0xFF7B4F30)
  val AccentDeep = Color(0xFF5C3720)
  val Muted = Color(0xFF6B5A4E)
  val Border = Color(0xFFCDBBAA)
  val Hairline = Color(0xFFE8DED3)
  val RowDivider = Color(0xFFF0E8DF)

  /** The tinted fill behind icon chips; same tone as `RowDivider`. */
  val ChipFill = Color(0xFFF0E8DF)

  val Banner = Color(0xFFF1E6DA)
  val BannerInk = Color(0xFF5A3720)

  val Error = Color(0xFFB42318)
  val Star = Color(0xFF8A4B25)

  val White = Color(0xFFFFFFFF)
  /**
   * Aliases the tone rather than storing its own value, so retuning Accent also recolours the Mine
   * bubbles; BubbleTheirs follows White in the same way.
   */
  val BubbleMine = Accent
  val BubbleTheirs = White
  val ComposerHint = Color(0xFFF6E7DB)
  val Success = Color(0xFF2E7D32)

  // Lower-case names that the screens read (JVM getters renamed, as they match the upper-case ones).
  @get:JvmName("paperColor") val paper = Paper
  @get:JvmName("inkColor") val ink = Ink
  @get:JvmName("accentColor") val accent = Accent
  @get:JvmName("accentSoftColor") val accentSoft = AccentSoft
  @get:JvmName("accentDeepColor") val accentDeep = AccentDeep
  @get:JvmName("mutedColor") val muted = Muted
  @get:JvmName("borderColor") val border = Border
  @get:JvmName("hairlineColor") val hairline = Hairline
  @get:JvmName("rowDividerColor") val rowDivider = RowDivider
  @get:JvmName("chipFillColor") val chipFill = ChipFill
  @get:JvmName("bannerColor") val banner = Banner
  @get:JvmName("bannerInkColor") val bannerInk = BannerInk
  @get:JvmName("starColor") val star = Star
  @get:JvmName("whiteColor") val white = White
  @get:JvmName("composerHintColor") val composerHint = ComposerHint
  @get:JvmName("successColor") val success = Success
}
