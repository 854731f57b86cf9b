// Stand-in for the restaurant's servers, which this project cannot have: the web service
// (categories, products, orders, images) and the kitchen's socket.io server. Both listen on
// 127.0.0.1 only; ports come from WEB_PORT (default 8000) and SOCKET_PORT (default 8080).
const http = require('http');
const fs = require('fs');
const path = require('path');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const commandes = [];

function json(res, body) {
    res.writeHead(200, {'Content-Type': 'application/json; charset=utf-8'});
    res.end(JSON.stringify(body));
}

function texte(res, status, body) {
    res.writeHead(status, {'Content-Type': 'text/plain; charset=utf-8'});
    res.end(body);
}

// Checks the fields the app sends and keeps the order under the next number; returns an error
// text, which does not end in OK, when a field is wrong.
function commander(champs) {
    const ids = (champs.get('produitsId') || '').split(',');
    const qtes = (champs.get('qtes') || '').split(',');
    if (ids.length !== qtes.length || String(ids.length) !== champs.get('nb')) return 'Listes incohérentes';
    const lignes = [];
    for (let i = 0; i < ids.length; i++) {
        const produit = data.produits.find(p => String(p.id) === ids[i]);
        if (!produit) return 'Produit inconnu: ' + ids[i];
        if (!/^[0-9]+$/.test(qtes[i]) || Number(qtes[i]) === 0) return 'Quantité invalide: ' + qtes[i];
        lignes.push({produit, qte: Number(qtes[i])});
    }
    commandes.push({table: champs.get('table'), secteur: champs.get('secteur'),
        commentaire: champs.get('commentaire') || '', lignes});
    return commandes.length + 'OK';
}

const web = http.createServer(async (req, res) => {
    const url = decodeURIComponent(req.url.split('?')[0]);
    let m;
    if (req.method === 'GET' && url === '/web/webservice/categories') return json(res, data.categories);
    if (req.method === 'GET' && url === '/web/webservice/produits') return json(res, data.produits);
    if (req.method === 'GET' && (m = url.match(/^\/web\/webservice\/produits\/(\d+)$/)))
        return json(res, data.produits.filter(p => String(p.categorie) === m[1]));
    if (req.method === 'GET' && (m = url.match(/^\/web\/uploads\/(categories|produits)\/([\w.-]+)$/))) {
        return fs.readFile(path.join(__dirname, 'uploads', m[1], m[2]), (err, image) => {
            if (err) return texte(res, 404, 'Image introuvable');
            res.writeHead(200, {'Content-Type': 'image/png'});
            res.end(image);
        });
    }
    if (req.method === 'POST' && url === '/web/webservice/commander') {
        const morceaux = [];
        for await (const morceau of req) morceaux.push(morceau);
        try {
            const champs = await new Request('http://127.0.0.1' + url, {method: 'POST',
                headers: {'content-type': req.headers['content-type'] || ''}, body: Buffer.concat(morceaux)}).formData();
            return texte(res, 200, commander(champs));
        } catch (e) {
            return texte(res, 400, 'Requête invalide');
        }
    }
    texte(res, 404, 'Introuvable');
});

// The kitchen: told an order's number on "message", it prints that order.
const cuisine = require('socket.io')();
cuisine.on('connection', socket => {
    socket.on('message', numero => {
        const commande = commandes[Number(numero) - 1];
        if (!commande) return console.log('Commande ' + numero + ' inconnue');
        let total = 0;
        console.log('Commande ' + numero + ' - table ' + commande.table + ', secteur ' + commande.secteur);
        for (const l of commande.lignes) {
            total += l.qte * l.produit.prixUnitaire;
            console.log('  ' + l.qte + ' x ' + l.produit.nom);
        }
        if (commande.commentaire) console.log('  Commentaire: ' + commande.commentaire);
        console.log('  Total: ' + total + ' FCFA');
    });
});

const webPort = Number(process.env.WEB_PORT || 8000);
const socketPort = Number(process.env.SOCKET_PORT || 8080);
web.listen(webPort, '127.0.0.1', () => console.log('Service web sur http://127.0.0.1:' + webPort));
const socketServer = http.createServer();
cuisine.attach(socketServer);
socketServer.listen(socketPort, '127.0.0.1', () => console.log('Serveur socket sur http://127.0.0.1:' + socketPort));
