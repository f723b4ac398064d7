/*
 * Decodes one LZO1X-style block, alternating literal runs copied from src with back-references
 * copied from earlier dst output. Opcode ranges pick the reference form, and the low two bits of a
 * match's opcode or first offset byte give 0–3 trailing literals, which decide how the next opcode
 * is read. Arrays are not bounds-checked, so malformed input throws
 * ArrayIndexOutOfBoundsException, which FrameDecoder catches.
 */
package com.syrolia.rpm.screenaccess.codec;

/**
 * LZO1X-style block decompressor.
 */
final class Decompressor {
    private Decompressor() {
    }
    
    static final int decompress(byte[] src, int src_ptr, int src_end, byte[] dst, int dst_ptr,
            IntHolder dst_end) {
        int literalCount;
        int ofs;
        int suffixLen;
        
        int index = 0;
        int dstIdx = 0;
        // A first byte above 17 starts with (byte - 17) literals, so 20 copies 3 bytes; the opcode
        // after them must be at least 16.
        byte op = src[index++];
        literalCount = op & 0xFF;
        if (literalCount > 17) {
            literalCount -= 17;
            do {
                dst[dstIdx++] = src[index++];
            } while (--literalCount > 0);
            op = src[index++];
            literalCount = op & 0xFF;
            if (literalCount < 0x10) {
                return DecodeStatus.ERROR;
            }
        }
        while (true) {
            nextOp: {
                matchDone: {
                    // Here an opcode below 16 is a literal run of count+3 bytes; 0 adds 255 per
                    // zero byte, then 15 plus the next byte, so 0 then 5 copies 23.
                    if (literalCount < 0x10) {
                        if (literalCount == 0) {
                            while (src[index] == 0) {
                                literalCount += 0xFF;
                                ++index;
                            }
                            literalCount = (literalCount + 15 + (src[index++] & 0xFF));
                        }
                        literalCount += 3;
                        do {
                            dst[dstIdx++] = src[index++];
                        } while (--literalCount > 0);
                        literalCount = src[index++] & 0xFF;
                        // Below 16 right after literals: 3 bytes from 2049 + (op>>2) + (next<<2)
                        // back; op 4, next 1 reaches 2054 back.
                        if (literalCount < 0x10) {
                            ofs = 2049 + (literalCount >> 2) + ((src[index++] & 0xFF) << 2);
                            ofs = dstIdx - ofs;
                            if (ofs < 0) {
                                suffixLen = DecodeStatus.BAD_OFFSET;
                                break matchDone;
                            }
                            suffixLen = 3;
                            do {
                                dst[dstIdx++] = dst[ofs++];
                            } while (--suffixLen > 0);
                            // No trailing literals means the next opcode is read at the loop top
                            // as a literal run.
                            suffixLen = src[index - 2] & 0x03;
                            if (suffixLen == 0) {
                                break nextOp;
                            }
                            do {
                                dst[dstIdx++] = src[index++];
                            } while (--suffixLen > 0);
                            literalCount = src[index++] & 0xFF;
                        }
                    }
                    while (true) {
                        // Opcodes 64–255 copy (op>>5)+1 bytes from 1 + ((op>>2)&7) + (next<<3)
                        // back; op 100, next 2 copies 4 bytes from 18 back.
                        if (literalCount >= 0x40) {
                            ofs = 1 + ((literalCount >> 2) & 0x07) + ((src[index++] & 0xFF) << 3);
                            ofs = dstIdx - ofs;
                            suffixLen = (literalCount >> 5) - 1;
                        } else if (literalCount >= 0x20) {
                            suffixLen = literalCount & 0x1F;
                            if (suffixLen == 0) {
                                while (src[index] == 0) {
                                    suffixLen += 0xFF;
                                    ++index;
                                }
                                suffixLen = (suffixLen + 31) + (src[index++] & 0xFF);
                            }
                            ofs = 1 + ((src[index++] & 0xFF) >> 2);
                            ofs = dstIdx - ofs;
                            ofs = ofs - ((src[index++] & 0xFF) << 6);
                        } else if (literalCount >= 0x10) {
                            ofs = literalCount & 0x08;
                            ofs = dstIdx - (ofs << 11);
                            suffixLen = literalCount & 0x07;
                            if (suffixLen == 0) {
                                while (src[index] == 0) {
                                    suffixLen += 0xFF;
                                    ++index;
                                }
                                suffixLen = (suffixLen + 7) + (src[index++] & 0xFF);
                            }
                            ofs -= ((src[index++] & 0xFF) >> 2);
                            ofs = ofs - ((src[index++] & 0xFF) << 6);
                            // end-of-stream marker
                            if (ofs == dstIdx) {
                                break;
                            }
                            // Every other match in this range lies a further 16384 back.
                            ofs = ofs - 0x4000;
                        } else {
                            // Below 16 after trailing literals: a 2-byte match from 1 + (op>>2) +
                            // (next<<2) back.
                            suffixLen = 0;
                            ofs = literalCount;
                            ofs = 1 + (ofs >> 2) + ((src[index++] & 0xFF) << 2);
                            ofs = dstIdx - ofs;
                        }
                        if (ofs < 0) {
                            suffixLen = DecodeStatus.BAD_OFFSET;
                            break;
                        }
                        suffixLen = suffixLen + 2;
                        do {
                            dst[dstIdx++] = dst[ofs++];
                        } while (--suffixLen > 0);
                        // For two-byte-offset forms the byte two back is the first offset byte,
                        // not the opcode.
                        suffixLen = src[index - 2] & 3;
                        if (suffixLen == 0) {
                            break nextOp;
                        }
                        do {
                            dst[dstIdx++] = src[index++];
                        } while (--suffixLen > 0);
                        literalCount = src[index++] & 0xFF;
                    }
                }
                // An offset error is returned first, then input must end exactly at src_end, and
                // only an end marker whose length field is 1 gives OK.
                dst_end.set(dstIdx);
                if (suffixLen < 0) {
                    return suffixLen;
                }
                if (index < src_end) {
                    return DecodeStatus.UNDERRUN;
                }
                if (index > src_end) {
                    return DecodeStatus.OVERRUN;
                }
                if (suffixLen != 1) {
                    return DecodeStatus.ERROR;
                }
                return DecodeStatus.OK;
            }
            literalCount = src[index++] & 0xFF;
        }
    }
}
