// Stand-in for the vision model's messages API (POST https://api.anthropic.com/v1/messages), which
// ClaudeVisionApi calls; for tests on this machine. There is no model here: it answers in that API's
// reply shape with a ScanResult JSON computed from the image sent. It reads the mean colour of each
// 8x8 block of a baseline JPEG (the DC coefficients only) and weighs green blocks against red ones:
// the balance gives the trend and the confidence, the highest and lowest coloured blocks the levels.
// Anything else (not a baseline colour JPEG) is measured over its raw bytes taken as RGB triples,
// a rough measure that only tells images apart, and then gets no levels.
'use strict';

// [[r, g, b, rowFraction]] per MCU of a baseline (SOF0/SOF1) 3-component JPEG, else null.
function jpegBlocks(buf) {
  if (buf[0] !== 0xFF || buf[1] !== 0xD8) return null;
  const quant = [], huff = {};
  let i = 2, frame, restart = 0;
  while (i + 4 <= buf.length && buf[i] === 0xFF) {
    const marker = buf[i + 1], seg = buf.subarray(i + 4, i + 2 + buf.readUInt16BE(i + 2));
    i += 4 + seg.length;
    if (marker === 0xDB) {
      for (let j = 0; j < seg.length; j += 65 + 64 * (seg[j] >> 4)) quant[seg[j] & 15] = seg[j] >> 4 ? seg.readUInt16BE(j + 1) : seg[j + 1];
    } else if (marker === 0xC4) {
      for (let j = 0; j < seg.length;) {
        const table = new Map();
        let k = j + 17, code = 0;
        for (let len = 1; len <= 16; len++, code <<= 1) for (let n = 0; n < seg[j + len]; n++) table.set(len * 65536 + code++, seg[k++]);
        huff[seg[j]] = table;
        j = k;
      }
    } else if (marker === 0xC0 || marker === 0xC1) {
      frame = { height: seg.readUInt16BE(1), width: seg.readUInt16BE(3), comps: [] };
      for (let c = 0; c < seg[5]; c++) frame.comps.push({ id: seg[6 + 3 * c], h: seg[7 + 3 * c] >> 4, v: seg[7 + 3 * c] & 15, q: seg[8 + 3 * c] });
    } else if (marker === 0xDD) {
      restart = seg.readUInt16BE(0);
    } else if (marker === 0xDA) {
      if (!frame || frame.comps.length !== 3 || seg[0] !== 3) return null;
      const comps = [0, 1, 2].map(c => ({ ...frame.comps.find(f => f.id === seg[1 + 2 * c]), dc: huff[seg[2 + 2 * c] >> 4], ac: huff[16 | (seg[2 + 2 * c] & 15)], pred: 0 }));
      return scan(buf, i, frame, comps, quant, restart);
    }
  }
  return null;
}

function scan(buf, pos, frame, comps, quant, restart) {
  let bits = 0, nbits = 0;
  const bit = () => {
    if (!nbits) {
      if (pos >= buf.length || (buf[pos] === 0xFF && buf[pos + 1] !== 0)) throw new Error('end of data');
      bits = buf[pos++];
      if (bits === 0xFF) pos++;
      nbits = 8;
    }
    return (bits >> --nbits) & 1;
  };
  const read = n => { let v = 0; while (n--) v = (v << 1) | bit(); return v; };
  const decode = table => {
    for (let len = 1, code = 0; len <= 16; len++) {
      code = (code << 1) | bit();
      const symbol = table.get(len * 65536 + code);
      if (symbol !== undefined) return symbol;
    }
    throw new Error('bad code');
  };
  const extend = (v, s) => (v < 1 << (s - 1) ? v - (1 << s) + 1 : v);
  const hMax = Math.max(...comps.map(c => c.h)), vMax = Math.max(...comps.map(c => c.v));
  const across = Math.ceil(frame.width / (8 * hMax)), down = Math.ceil(frame.height / (8 * vMax)), blocks = [];
  try {
    for (let n = 0; n < across * down; n++) {
      if (restart && n && n % restart === 0) { nbits = 0; pos += 2; comps.forEach(c => { c.pred = 0; }); }
      const [y, cb, cr] = comps.map(c => {
        let sum = 0;
        for (let b = 0; b < c.h * c.v; b++) {
          const s = decode(c.dc);
          c.pred += s ? extend(read(s), s) : 0;
          sum += c.pred;
          for (let k = 1; k < 64; k++) {
            const rs = decode(c.ac);
            if (rs & 15) { k += rs >> 4; read(rs & 15); } else if (rs === 0xF0) k += 15; else break;
          }
        }
        return (sum / (c.h * c.v)) * quant[c.q] / 8 + 128;
      });
      blocks.push([y + 1.402 * (cr - 128), y - 0.344136 * (cb - 128) - 0.714136 * (cr - 128), y + 1.772 * (cb - 128), Math.floor(n / across) / down]);
    }
  } catch (e) {
    if (!blocks.length) return null; // a truncated image is measured over the blocks it has
  }
  return blocks;
}

function scanResult(image) {
  const decoded = jpegBlocks(image), samples = decoded || [];
  if (!decoded) for (let i = 0; i + 2 < image.length; i += 3) samples.push([image[i], image[i + 1], image[i + 2]]);
  const green = samples.filter(([r, g]) => g > r + 40), red = samples.filter(([r, g]) => r > g + 40);
  const share = green.length + red.length ? green.length / (green.length + red.length) : 0.5;
  const trend = share >= 0.55 ? 'BULLISH' : share <= 0.45 ? 'BEARISH' : 'RANGING';
  const confidence = Math.round(Math.max(share, 1 - share) * 100), up = trend === 'BULLISH', strong = confidence >= 75;
  const rows = decoded ? green.concat(red).map(s => s[3]) : [];
  const level = (name, row) => `${name} of the candles, ${Math.round((1 - row) * 100)}% up the chart`;
  const trade = trend !== 'RANGING';
  return {
    trend, confidence,
    patterns: !trade ? ['Doji', 'Spinning Top'] : up ? (strong ? ['Three White Soldiers', 'Bullish Engulfing'] : ['Bullish Engulfing'])
      : (strong ? ['Three Black Crows', 'Bearish Engulfing'] : ['Bearish Engulfing']),
    support: rows.length ? level('Bottom', Math.max(...rows)) : null,
    resistance: rows.length ? level('Top', Math.min(...rows)) : null,
    bias: `${Math.round(share * 100)}% of the coloured candles are green and ${100 - Math.round(share * 100)}% red`,
    timeframe: '', // not readable without a model
    entry: trade ? (up ? 'Above the last green candle' : 'Below the last red candle') : null,
    stopLoss: trade ? (up ? 'Below support' : 'Above resistance') : null,
    takeProfit: trade ? (up ? 'At resistance' : 'At support') : null,
    rrRatio: trade ? `1:${(1 + (confidence - 50) / 25).toFixed(1)}` : null,
    strategy: trade ? (up ? 'Buy pullbacks towards support while green candles lead' : 'Sell rallies towards resistance while red candles lead') : null,
  };
}

let replies = 0;
module.exports = {
  'POST api.anthropic.com/v1/messages': b => {
    const image = (b.messages || []).flatMap(m => (Array.isArray(m.content) ? m.content : [])).find(c => c.type === 'image' && c.source?.data);
    const bytes = image ? Buffer.from(image.source.data, 'base64') : Buffer.alloc(0);
    if (!bytes.length) return [400, { type: 'error', error: { type: 'invalid_request_error', message: 'messages: an image content block with base64 data is required' } }];
    return { id: 'msg_stub_' + ++replies, type: 'message', role: 'assistant', model: b.model,
      content: [{ type: 'text', text: JSON.stringify(scanResult(bytes)) }], stop_reason: 'end_turn' };
  },
};
