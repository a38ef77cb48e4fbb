-- Stand-in do banco PostgreSQL do PDV (o esquema é do sistema PDV, não deste projeto):
-- só as tabelas, colunas e sequências que os programas leem e gravam. Pode ser aplicado
-- mais de uma vez (IF NOT EXISTS).

-- ===================== 002_motor (Scanntech) =====================
CREATE SEQUENCE IF NOT EXISTS seq_caixa;
CREATE TABLE IF NOT EXISTS caixa (
    id bigint PRIMARY KEY DEFAULT nextval('seq_caixa'),
    numero integer,
    dt_abertura timestamp,
    dt_fechamento timestamp,
    status boolean NOT NULL DEFAULT false,
    scanntech_promocao_sincronizado boolean NOT NULL DEFAULT false,
    json_envio_scanntech text,
    data_hora_envio_scanntech timestamp,
    erro_envio_scanntech boolean NOT NULL DEFAULT false,
    erro_envio_scanntech_retorno text,
    scanntech_erro_400 boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE IF NOT EXISTS seq_venda;
CREATE TABLE IF NOT EXISTS venda (
    id bigint PRIMARY KEY DEFAULT nextval('seq_venda'),
    idcaixa bigint REFERENCES caixa (id),
    dt_venda timestamp,
    estado_venda varchar(30),
    valor_desconto numeric(20, 5) DEFAULT 0,
    valor_acrescimento numeric(20, 5) DEFAULT 0,
    valor_liquido numeric(20, 5) DEFAULT 0,
    valor_total_taxa_pagamento numeric(20, 5) DEFAULT 0,
    cpf_cnpj_cliente varchar(20),
    scanntech_promocao boolean NOT NULL DEFAULT false,
    scanntech_promocao_sincronizado boolean NOT NULL DEFAULT false,
    scanntech_promocao_sincronizado_cancelada boolean NOT NULL DEFAULT false,
    erro_envio_scanntech boolean NOT NULL DEFAULT false,
    scanntech_erro_reenvio boolean NOT NULL DEFAULT false,
    scanntech_erro_400 boolean NOT NULL DEFAULT false,
    erro_envio_scanntech_retorno text,
    json_envio_scanntech text,
    json_envio_cancelamento_scanntech text,
    data_hora_envio_scanntech timestamp,
    data_hora_envio_cancelamento_scanntech timestamp
);

CREATE TABLE IF NOT EXISTS tipo_pagamento (
    id bigint PRIMARY KEY,
    nome varchar(100),
    scanntech_idpagamento bigint
);

CREATE SEQUENCE IF NOT EXISTS seq_produto;
CREATE TABLE IF NOT EXISTS produto (
    id bigint PRIMARY KEY DEFAULT nextval('seq_produto'),
    codigo varchar(60),
    scanntech_idpromocao bigint,
    scanntech_promocao_ativa boolean NOT NULL DEFAULT false,
    scanntech_promocao_leve_pague boolean NOT NULL DEFAULT false,
    scanntech_promocao_preco_fixo boolean NOT NULL DEFAULT false,
    scanntech_promocao_porcentagem boolean NOT NULL DEFAULT false,
    scanntech_promocao_pagamento boolean NOT NULL DEFAULT false,
    scanntech_promocao_preco numeric(20, 10) DEFAULT 0,
    scanntech_promocao_leva numeric(20, 10) DEFAULT 0,
    scanntech_promocao_paga numeric(20, 10) DEFAULT 0,
    scanntech_promocao_desconto_percentual numeric(20, 10) DEFAULT 0,
    scanntech_promocao_combos numeric(20, 10) DEFAULT 0
);

CREATE SEQUENCE IF NOT EXISTS seq_venda_produto;
CREATE TABLE IF NOT EXISTS venda_produto (
    id bigint PRIMARY KEY DEFAULT nextval('seq_venda_produto'),
    idvenda bigint REFERENCES venda (id),
    idproduto bigint,
    codigo varchar(60),
    descricao varchar(200),
    quantidade numeric(20, 5),
    preco_unidade numeric(20, 5),
    valor_acrescimo numeric(20, 5) DEFAULT 0,
    valor_desconto numeric(10, 5) DEFAULT 0,
    scanntech_promocao_desconto numeric(20, 5) DEFAULT 0,
    valor_total_processado numeric(20, 5),
    scanntech_promocao boolean NOT NULL DEFAULT false,
    scanntech_idpromocao bigint
);

CREATE SEQUENCE IF NOT EXISTS seq_venda_pagamento;
CREATE TABLE IF NOT EXISTS venda_pagamento (
    id bigint PRIMARY KEY DEFAULT nextval('seq_venda_pagamento'),
    idvenda bigint REFERENCES venda (id),
    idtipo_pagamento bigint,
    scanntech_idpagamento bigint,
    valor numeric(20, 5),
    valor_taxa numeric(20, 5) DEFAULT 0,
    card_bin varchar(10),
    codigo_autorizacao_cartao varchar(60),
    card_first_six_digits varchar(6),
    card_last_four_digits varchar(4)
);

CREATE TABLE IF NOT EXISTS empresa (
    id bigint PRIMARY KEY,
    razao_social varchar(200),
    cnpj varchar(20)
);

CREATE SEQUENCE IF NOT EXISTS scanntech_promocao_sequence;
CREATE TABLE IF NOT EXISTS scanntech_promocao (
    id bigint PRIMARY KEY,
    idscanntech bigint,
    descricao text,
    titulo text,
    tipo varchar(40),
    autor_descricao text,
    quantidade numeric(20, 10),
    nome text,
    codigo varchar(60),
    beneficios text,
    preco numeric(20, 10),
    desconto numeric(20, 10),
    paga numeric(20, 10),
    vingencia_inicio timestamp,
    vingencia_fim timestamp,
    data_cadastro timestamp,
    data_inativacao timestamp,
    limite_promocacao_por_ticket bigint,
    ativa boolean NOT NULL DEFAULT false,
    por_pagamento boolean NOT NULL DEFAULT false,
    codigo_tipo_pagamento integer NOT NULL DEFAULT 0,
    tipo_pag_credito boolean NOT NULL DEFAULT false,
    tipo_pag_debito boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE IF NOT EXISTS scanntech_promocao_tipo_pagamento_sequence;
CREATE TABLE IF NOT EXISTS scanntech_promocao_tipo_pagamento (
    id bigint PRIMARY KEY,
    idscanntech_promocao bigint REFERENCES scanntech_promocao (id),
    codigo_tipo_pago integer NOT NULL DEFAULT 0,
    descricao text,
    tipo_pag_credito boolean NOT NULL DEFAULT false,
    tipo_pag_debito boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE IF NOT EXISTS scanntech_promocao_tipo_pagamento_bin_sequence;
CREATE TABLE IF NOT EXISTS scanntech_promocao_tipo_pagamento_bin (
    id bigint PRIMARY KEY,
    idscanntech_promocao_tipo_pagamento bigint REFERENCES scanntech_promocao_tipo_pagamento (id),
    bin varchar(10)
);

CREATE SEQUENCE IF NOT EXISTS scanntech_reenvio_sequence;
CREATE TABLE IF NOT EXISTS scanntech_reenvio (
    id bigint PRIMARY KEY,
    codigo_caixa integer,
    tipo varchar(30),
    data_registro date,
    reenviado boolean NOT NULL DEFAULT false,
    reenviado_scanntech boolean NOT NULL DEFAULT false,
    reenviado_scanntech_confirmado_caixa boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE IF NOT EXISTS scanntech_caixa_envio_registro_sequence;
CREATE TABLE IF NOT EXISTS scanntech_caixa_envio_registro (
    id bigint PRIMARY KEY,
    idcaixa bigint,
    quantidade_movimento bigint,
    quantidade_cancelamento bigint,
    total_movimento numeric(20, 10),
    total_cancelamento numeric(20, 10),
    data date,
    json text,
    reenviar boolean NOT NULL DEFAULT false
);

-- ===================== 003_motor (notificações WhatsApp) =====================
CREATE SEQUENCE IF NOT EXISTS seq_usuario;
CREATE TABLE IF NOT EXISTS usuario (
    id bigint PRIMARY KEY DEFAULT nextval('seq_usuario'),
    nome varchar(100)
);

ALTER TABLE caixa
    ADD COLUMN IF NOT EXISTS idusuario bigint,
    ADD COLUMN IF NOT EXISTS descricao varchar(100),
    ADD COLUMN IF NOT EXISTS valor_total_liquido numeric(19, 2),
    ADD COLUMN IF NOT EXISTS valor_abertura numeric(19, 2),
    ADD COLUMN IF NOT EXISTS valor_fechamento numeric(19, 2),
    ADD COLUMN IF NOT EXISTS valor_total_vendas numeric(19, 2),
    ADD COLUMN IF NOT EXISTS valor_total_suprimentos numeric(19, 2),
    ADD COLUMN IF NOT EXISTS valor_total_sangrias numeric(19, 2),
    ADD COLUMN IF NOT EXISTS notificado_abertura_whatsapp boolean NOT NULL DEFAULT false,
    ADD COLUMN IF NOT EXISTS notificado_fechamento_whatsapp boolean NOT NULL DEFAULT false;

ALTER TABLE venda
    ADD COLUMN IF NOT EXISTS idusuario bigint,
    ADD COLUMN IF NOT EXISTS nome_cliente varchar(200),
    ADD COLUMN IF NOT EXISTS valor_total_processado numeric(20, 5) NOT NULL DEFAULT 0,
    -- ordem de serviço no próprio registro da venda (layout em que venda.os_numero existe)
    ADD COLUMN IF NOT EXISTS ordem_de_servico boolean NOT NULL DEFAULT false,
    ADD COLUMN IF NOT EXISTS os_numero integer,
    ADD COLUMN IF NOT EXISTS os_estado varchar(30),
    ADD COLUMN IF NOT EXISTS os_cliente varchar(200),
    ADD COLUMN IF NOT EXISTS os_cliente_telefone varchar(30),
    ADD COLUMN IF NOT EXISTS os_equipamento varchar(200),
    ADD COLUMN IF NOT EXISTS os_marca varchar(100),
    ADD COLUMN IF NOT EXISTS os_modelo varchar(100),
    ADD COLUMN IF NOT EXISTS os_defeito text,
    ADD COLUMN IF NOT EXISTS os_solucao text,
    ADD COLUMN IF NOT EXISTS os_nome_tecnico varchar(100);

ALTER TABLE venda_pagamento
    ADD COLUMN IF NOT EXISTS valor_pago_integral numeric(20, 5) NOT NULL DEFAULT 0;

CREATE SEQUENCE IF NOT EXISTS seq_produto_estoque;
CREATE TABLE IF NOT EXISTS produto_estoque (
    id bigint PRIMARY KEY DEFAULT nextval('seq_produto_estoque'),
    estoque numeric(20, 5) NOT NULL DEFAULT 0,
    estoque_maximo numeric(20, 5) NOT NULL DEFAULT 0,
    estoque_minimo numeric(20, 5) NOT NULL DEFAULT 0
);

ALTER TABLE produto
    ADD COLUMN IF NOT EXISTS ativo boolean NOT NULL DEFAULT true,
    ADD COLUMN IF NOT EXISTS idproduto_estoque bigint REFERENCES produto_estoque (id),
    ADD COLUMN IF NOT EXISTS descricao varchar(200),
    ADD COLUMN IF NOT EXISTS preco_venda numeric(20, 5) NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS preco_custo numeric(20, 5) NOT NULL DEFAULT 0,
    ADD COLUMN IF NOT EXISTS notificar_estoque_whatsapp boolean NOT NULL DEFAULT false,
    ADD COLUMN IF NOT EXISTS notificado_estoque_whatsapp_data date;

CREATE SEQUENCE IF NOT EXISTS seq_caixa_conta_receber;
CREATE TABLE IF NOT EXISTS caixa_conta_receber (
    id bigint PRIMARY KEY DEFAULT nextval('seq_caixa_conta_receber'),
    idtipo_pagamento bigint,
    idcaixa bigint,
    valor numeric(20, 10),
    data_criacao timestamp,
    data_alteracao timestamp,
    nome_cliente varchar(200)
);

CREATE SEQUENCE IF NOT EXISTS seq_nfe;
CREATE TABLE IF NOT EXISTS nfe (
    id bigint PRIMARY KEY DEFAULT nextval('seq_nfe'),
    nnf integer,
    serie integer,
    chave varchar(60),
    emit_xnome varchar(200),
    emit_xfant varchar(200),
    emit_cnpj varchar(14),
    emit_cpf varchar(11),
    dest_cnpj varchar(14),
    dest_cpf varchar(11),
    estado varchar(30),
    icms_total_vnf numeric(20, 5),
    data_cadastro timestamp,
    notificado_pendente_whatsapp boolean NOT NULL DEFAULT false,
    notificado_cancelada_whatsapp boolean NOT NULL DEFAULT false,
    notificado_inutilizada_whatsapp boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE IF NOT EXISTS seq_cliente;
CREATE TABLE IF NOT EXISTS cliente (
    id bigint PRIMARY KEY DEFAULT nextval('seq_cliente'),
    nome varchar(200),
    celular varchar(30),
    telefone varchar(30)
);

CREATE SEQUENCE IF NOT EXISTS seq_conta_receber;
CREATE TABLE IF NOT EXISTS conta_receber (
    id bigint PRIMARY KEY DEFAULT nextval('seq_conta_receber'),
    idcliente bigint,
    nome_cliente varchar(200),
    celular_cliente varchar(30),
    descricao varchar(200),
    valor numeric(20, 5),
    estado varchar(20),
    data_vencimento date,
    notificado_whatsapp_data date
);

CREATE SEQUENCE IF NOT EXISTS seq_conta_pagar;
CREATE TABLE IF NOT EXISTS conta_pagar (
    id bigint PRIMARY KEY DEFAULT nextval('seq_conta_pagar'),
    descricao varchar(200),
    valor numeric(20, 5),
    estado varchar(20),
    data_vencimento date,
    notificado_whatsapp_data date
);

CREATE SEQUENCE IF NOT EXISTS seq_sangria;
CREATE TABLE IF NOT EXISTS sangria (
    id bigint PRIMARY KEY DEFAULT nextval('seq_sangria'),
    idcaixa bigint,
    valor numeric(20, 5),
    descricao varchar(200),
    data_criacao timestamp,
    notificado_whatsapp boolean NOT NULL DEFAULT false
);

CREATE SEQUENCE IF NOT EXISTS seq_suprimento;
CREATE TABLE IF NOT EXISTS suprimento (
    id bigint PRIMARY KEY DEFAULT nextval('seq_suprimento'),
    idcaixa bigint,
    valor numeric(20, 5),
    descricao varchar(200),
    data_criacao timestamp,
    notificado_whatsapp boolean NOT NULL DEFAULT false
);

-- ===================== 001_motor (vendas e fiscais ao Moeda Clip) =====================
ALTER TABLE venda_produto
    ADD COLUMN IF NOT EXISTS valor_unidade_processado numeric(20, 5),
    ADD COLUMN IF NOT EXISTS valor_total numeric(20, 5),
    ADD COLUMN IF NOT EXISTS cancelado boolean NOT NULL DEFAULT false,
    ADD COLUMN IF NOT EXISTS bonificacao boolean NOT NULL DEFAULT false,
    ADD COLUMN IF NOT EXISTS preco_custo_produto numeric(20, 5);

CREATE TABLE IF NOT EXISTS produto_categoria (
    id bigint PRIMARY KEY,
    descricao varchar(100)
);

CREATE TABLE IF NOT EXISTS produto_departamento (
    id bigint PRIMARY KEY,
    nome varchar(100)
);

ALTER TABLE produto
    ADD COLUMN IF NOT EXISTS idproduto_categoria bigint,
    ADD COLUMN IF NOT EXISTS idproduto_departamento bigint;

ALTER TABLE nfe
    ADD COLUMN IF NOT EXISTS numero_venda bigint,
    ADD COLUMN IF NOT EXISTS mod varchar(2),
    ADD COLUMN IF NOT EXISTS dhemi timestamp,
    ADD COLUMN IF NOT EXISTS nota_de_entrada boolean NOT NULL DEFAULT false,
    ADD COLUMN IF NOT EXISTS origem_recebimento boolean NOT NULL DEFAULT false,
    ADD COLUMN IF NOT EXISTS tpnf integer DEFAULT 1;

-- esquema fiscal legado (layout EGESTOR)
CREATE TABLE IF NOT EXISTS nota_fiscal_cabecalho (
    id bigint PRIMARY KEY,
    numero varchar(20),
    modelo varchar(2),
    chave varchar(50),
    data_criacao timestamp
);

CREATE TABLE IF NOT EXISTS nota_fiscal (
    id bigint PRIMARY KEY,
    idvenda bigint,
    idcabecalho bigint REFERENCES nota_fiscal_cabecalho (id),
    numero varchar(20),
    status_nota_fiscal varchar(30),
    tipo_nota_fiscal varchar(10)
);
