// Stand-in for Yoco's checkout API (POST https://payments.yoco.com/api/checkouts), which
// YocoPaymentHelper calls; for tests on this machine, not Yoco. It creates a checkout with an id
// and the URL of its payment page, and never reports one paid: no payment is taken here.
'use strict';
const crypto = require('crypto');

module.exports = {
  'POST payments.yoco.com/api/checkouts': b => {
    if (!Number.isInteger(b.amount) || b.amount <= 0 || !b.currency) {
      return [400, { errorCode: 'invalid_request', errorMessage: 'amount (an integer number of cents) and currency are required' }];
    }
    const id = 'ch_' + crypto.randomBytes(12).toString('hex');
    return { id, redirectUrl: 'https://c.yoco.com/checkout/' + id };
  },
};
